package com.g925.other.event;

/**
 * Posted when the user has logged out.
 */
public class LogoutEvent {
}
