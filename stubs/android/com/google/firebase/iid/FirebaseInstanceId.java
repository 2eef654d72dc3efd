// Stand-in for the Firebase instance-id service, which no registry serves any more: hands out one
// device token for the app's process (made at its first request), through the Task type of
// play-services-tasks as the real service does.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instancia;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instancia == null) instancia = new FirebaseInstanceId();
        return instancia;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(() -> token);
    }
}
