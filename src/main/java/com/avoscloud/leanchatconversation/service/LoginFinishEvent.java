/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.avoscloud.leanchatconversation.service;

public class LoginFinishEvent {
}
