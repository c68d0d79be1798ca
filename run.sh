#!/usr/bin/env bash
# Starts the stand-in game with the mod (standin.Game): builds first if the sources changed, then reads console
# commands from standard input (type help). Game folder: ./run. Extra arguments go to java (e.g. -Dstandin.web.port=8080).
set -euo pipefail
cd "$(dirname "$0")"
export JAVA_HOME=${JAVA_HOME:-/usr/lib/jvm/temurin-25-jdk-amd64}
stamp=target/.run-built
if [ ! -f "$stamp" ] || [ -n "$(find 0*/src/main stubs/src/main pom.xml -newer "$stamp" -type f -print -quit)" ]; then
  mvn -q -B -DskipTests package </dev/null >&2
  mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime </dev/null >&2
  touch "$stamp"
fi
exec "$JAVA_HOME/bin/java" -cp "target/classes:$(cat target/classpath.txt)" "$@" standin.Game
