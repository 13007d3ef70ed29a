package io.fabric.sdk.android.services.concurrency;

/**
 * Stand-in for the crash-report kit's task priorities, lowest first.
 */
public enum Priority {
    LOW, NORMAL, HIGH, IMMEDIATE
}
