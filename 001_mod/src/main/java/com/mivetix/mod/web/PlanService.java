package com.mivetix.mod.web;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

/**
 * Reports onboarding progress ("first_launch", "opened_mod_menu", "zoom_used", ...) to the
 * account's plan through {@link WebApi#reportProgress}. Signed out, reports are dropped.
 * <p>
 * The first {@link #get()} while signed in fetches the plan once and logs it; the mod offers no
 * paid features of its own, so nothing here depends on the plan.
 */
public final class PlanService {
    private static final Logger log = LoggerFactory.getLogger(PlanService.class);
    /** Product name the progress keys belong to. */
    private static final String PRODUCT = "hero-client";

    private static volatile PlanService instance;

    private volatile boolean planFetched;

    private PlanService() {
    }

    public static PlanService get() {
        PlanService local = instance;
        if (local == null) {
            synchronized (PlanService.class) {
                local = instance;
                if (local == null) {
                    local = new PlanService();
                    instance = local;
                }
            }
        }
        local.fetchPlanOnce();
        return local;
    }

    private void fetchPlanOnce() {
        if (planFetched || !AccountService.get().isLoggedIn()) {
            return;
        }
        planFetched = true;
        WebApi.get().plan().thenAccept(res -> {
            if (res.ok()) {
                log.info("Plan: {} (paid={})", res.string("plan"), res.bool("paid", false));
            } else {
                // Fetched again on the next get().
                planFetched = false;
            }
        });
    }

    /** Fire-and-forget progress event; a no-op while signed out. */
    public static void report(String progressKey) {
        if (!AccountService.get().isLoggedIn()) {
            return;
        }
        WebApi.get().reportProgress(PRODUCT, progressKey).thenAccept(res -> {
            if (!res.ok()) {
                log.debug("Progress '{}' not recorded: {}", progressKey, res.errorMessage());
            }
        });
    }
}
