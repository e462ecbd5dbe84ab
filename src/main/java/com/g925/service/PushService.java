/*
 * Declares a class with no fields or methods, so nothing here runs.
 */
package com.g925.service;

public class PushService {
}
