/*
 * Declares an empty fragment with only a public no-argument constructor.
 */
package se.dw.amning.frags;

import android.support.v4.app.Fragment;

public class TimerFragment extends Fragment {
  
  public TimerFragment() { };
  
}
