// Stand-in for Braze's (Appboy's) in-app message interface.
package com.appboy.models;

public interface IInAppMessage {
}
