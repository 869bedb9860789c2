/*
 * Shows the credits screen by setting a self-animating CreditsView as the whole content.
 */
package com.syvinix.refractionlite;

import android.app.Activity;
import android.os.Bundle;

public class Credits extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);                
        CreditsView about = new CreditsView(this);
        setContentView(about);
    }
}
