// Stand-in for Braze's (Appboy's) immersive in-app message, under the names the app calls.
package com.appboy.models;

import java.util.ArrayList;
import java.util.List;

public class InAppMessageImmersiveBase implements IInAppMessage {
    public List<MessageButton> messageButtons = new ArrayList<>();
}
