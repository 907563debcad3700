package com.jallevio.deltaxadapteractivity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that hosts the game's native library: the library named in the constructor is loaded
 * when the activity is created.
 */
public class DeltaXAdapterActivity extends Activity
{
    private final String m_libraryName;

    public DeltaXAdapterActivity(String libraryName)
    {
        m_libraryName = libraryName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        System.loadLibrary(m_libraryName);
    }

    /**
     * Ends the game activity.
     */
    public void exit()
    {
        finish();
    }
}
