package com.quaravex.nitro;

import java.util.ArrayList;

/** Implemented by the Application: the push message clients that incoming pushes and tokens go to. */
public interface ApplicationClientProvider {
    ArrayList<PushMessageClient> getPushMessageClients();
}
