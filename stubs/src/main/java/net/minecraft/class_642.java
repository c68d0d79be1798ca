// Stand-in for Minecraft's ServerInfo (intermediary class_642): plain fields, no game logic.
package net.minecraft;

public class class_642 {
    /** name */
    public String field_3752;
    /** address */
    public String field_3761;
    /** label: the MOTD the server list showed. */
    public class_2561 field_3757 = class_2561.method_43470("");
    /** ping: the server list's ping in milliseconds. */
    public long field_3758;

    public class_642(String name, String address) {
        this.field_3752 = name;
        this.field_3761 = address;
    }
}
