// Stand-in for Braze's (Appboy's) in-app message display decision.
package com.appboy.ui.inappmessage;

public enum InAppMessageOperation {
    DISPLAY_NOW,
    DISPLAY_LATER,
    DISCARD
}
