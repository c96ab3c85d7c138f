/*
 * Lists the five states that DewarpStateHandler stores and swaps.
 */
package com.lanleria.nexcamera;

enum DewarpState {
    INITIALIZE,
    INITIALIZING,
    IDLE,
    QUEUING,
    COMPLETED
}
