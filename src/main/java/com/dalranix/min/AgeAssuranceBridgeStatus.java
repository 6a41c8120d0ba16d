/*
 * Defines the int status codes that AgeAssuranceHelper passes to the renderer's native age
 * assurance setter.
 */
package com.dalranix.min;

final class AgeAssuranceBridgeStatus {
    static final int Unknown = 0;
    static final int Fetching = 1;
    static final int Allowed = 2;
    static final int PendingApproval = 3;
    static final int Denied = 4;
    static final int DeclinedSharing = 5;
    static final int Error = 6;
}
