package com.quaravex.nitro.managers;

import na.b_2;

// Crash reporting listener that ignores every callback.
public final class NoOpCallback implements b_2 {

    public NoOpCallback() {

    }

    /**
     * All six overrides are empty, and the class keeps no state.
     */
    @Override
    public void b() {

    }

    @Override
    public void e() {

    }

    @Override
    public void g() {

    }

    @Override
    public void h() {

    }

    @Override
    public void j() {

    }

    @Override
    public void k() {

    }
}
