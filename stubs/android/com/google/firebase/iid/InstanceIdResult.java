// Stand-in for the Firebase instance-id result, which no registry serves any more: the device token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
