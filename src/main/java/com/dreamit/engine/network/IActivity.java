package com.dreamit.engine.network;

import com.dreamit.engine.EngineContext;
import com.dreamit.engine.MyActionBarActivity;

/**
 * The activity that a NetworkTask runs for.
 */
public interface IActivity {
    void throwException(NetworkException pE);

    MyActionBarActivity getActionBarActivity();

    EngineContext getContext();
}
