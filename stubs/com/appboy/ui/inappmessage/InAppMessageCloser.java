// Stand-in for Braze's (Appboy's) in-app message closer.
package com.appboy.ui.inappmessage;

public class InAppMessageCloser {
}
