/*
 * Builds a form for one feeding session: a tab bar flips between a breast page (left and right
 * minute pickers plus side buttons) and a bottle page (a millilitre field), and a start-time
 * button opens a date-time picker. Listeners write session.boob and session.start directly, and
 * oldboob holds the side to return to when leaving the bottle tab. save() copies the pickers and
 * text fields into the Session, derives its stop time, writes it through DbHandler, closes, then
 * calls the dismiss listener. newInstance must supply the session before onCreateView; session and
 * oldboob are kept in the saved-state bundle.
 */
package se.dw.amning.frags;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.Calendar;
import java.util.Date;

import se.dw.amning.App;
import se.dw.amning.R;
import se.dw.amning.Utilities;
import se.dw.amning.db.DbHandler;
import se.dw.amning.obj.Session;
import se.dw.amning.other.DateTimePickerDialog;

/**
 * Dialog for creating or editing one session, either breast feeding (left/right minutes) or bottle
 * (FLASK, millilitres); it edits the given Session object in place and writes it to the database
 * on save.
 */
public class SessionDialogFragment extends DialogFragment {
  
  EditText notes;
  EditText flaskml;
  Button bottle;
  Button left;
  Button right;
  Button start;
  
  NumberPicker stopL, stopR;
  View v;
  Button tab1, tab2;
  ViewFlipper vf;
  
  View tabbar;
  
  OnDismissListener onDismissListener = null;
  private Session session;
  /**
   * Side to restore when the breast tab is chosen again; -1 means not yet taken from the session,
   * and onCreateView fills it once from session.boob.
   */
  private int oldboob = -1;
  
  /**
   * Both buttons of the date-time picker share this listener; only the positive button of a
   * DateTimePickerDialog changes the start time, so the negative button does nothing.
   */
  DialogInterface.OnClickListener dialog_onclick= new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      try {
        if ( dialog.getClass() == DateTimePickerDialog.class) {
          switch (which) {
            case   DialogInterface.BUTTON_POSITIVE:
              DateTimePickerDialog reminderDl = (DateTimePickerDialog) dialog;
              
              Date date = reminderDl.getDate();
              
              session.start =  date.getTime();
              start.setText(""+Utilities.formatTime(session.start));
              break;
          }
        }
      } catch (Exception e) {
        Log.e("MainActivity", e.getMessage());
      }
    }
  };  
  
  
  
  /**
   * An existing session (id above -1) is reloaded from the database by its id rather than used as
   * passed in; a new one is edited as given.
   */
  static SessionDialogFragment newInstance(Session s, OnDismissListener listener) {
    SessionDialogFragment f = new SessionDialogFragment();
    
    if (s.id>-1)
      f.setSession(App.get().getDatabase().getSession(s.id));
    else
      f.setSession(s);
    
    f.setListener(listener);
    return f;
  }
  
  private void setListener(OnDismissListener onDismissListener) {
    this.onDismissListener = onDismissListener;
  }
  private void setSession(Session session) {
    this.session = session;
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A fragment recreated by the system gets back the session and side it was editing.
    if (savedInstanceState!=null) {
      session = (Session) savedInstanceState.getSerializable("session");
      oldboob = savedInstanceState.getInt("oldboob");
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("session", session);
    outState.putInt("oldboob", oldboob);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    
    v = inflater.inflate(R.layout.dialog_input, container, false);
    
    // Without a session the bare layout is returned with no values or listeners, and the pickers
    // and buttons stay unassigned.
    if (session==null)
      return v;
    
    // Taken only when still -1, so a side restored from the bundle after recreation is not
    // overwritten.
    if (oldboob==-1)
      oldboob =session.boob;
    vf =  (ViewFlipper)v.findViewById(R.id.vf);
    vf.setInAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left));
    vf.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right));
    
    tabbar = v.findViewById(R.id.hoz);
    tab1 = (Button) v.findViewById(R.id.t1);
    tab2 = (Button) v.findViewById(R.id.t2);
    
    // Only a new session (id -1) shows the tab bar; an edited session cannot switch between breast
    // and bottle.
    if (session.id==-1) {
      setTitle(getString(R.string.new_session));
      
      tabbar.setVisibility(View.VISIBLE);
      // A new session opens on the tab of the last saved kind; choosing bottle here also sets boob
      // to FLASK so the session is saved as a bottle session.
      if (App.getPrefs().getBoolean("lastWasBoob", true)==true) {
        tab1.setTextColor(Color.parseColor("#0099cc"));
        tab2.setTextColor(Color.parseColor("#222222"));
        vf.setDisplayedChild(0);
      } else {
        vf.setDisplayedChild(1);
        
        tab2.setTextColor(Color.parseColor("#0099cc"));
        tab1.setTextColor(Color.parseColor("#222222"));
        session.boob=Session.FLASK;
      }
    } else {
      setTitle(getString(R.string.edit_session));
      tabbar.setVisibility(View.GONE);
      
    }
    // Puts back the side remembered by the bottle tab; e.g. a LEFT session tapped to bottle and
    // back is LEFT again.
    tab1.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        tab1.setTextColor(Color.parseColor("#0099cc"));
        tab2.setTextColor(Color.parseColor("#222222"));
        vf.setDisplayedChild(0);
        session.boob=oldboob;
      }
    });
    tab2.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        
        vf.setDisplayedChild(1);
        tab2.setTextColor(Color.parseColor("#0099cc"));
        tab1.setTextColor(Color.parseColor("#222222"));
        
        // Remember the current side before marking the session as bottle, so the breast tab can
        // bring it back; a second tap on the bottle tab keeps it.
        if (session.isABreast())
          oldboob = session.boob;
        session.boob=Session.FLASK;
      }
    });
    
    notes = (EditText) v.findViewById(R.id.notes);
    flaskml = (EditText) v.findViewById(R.id.flaskml);
    
    left = (Button) v.findViewById(R.id.left);
    right = (Button) v.findViewById(R.id.right);
    
    start = (Button) v.findViewById(R.id.starttime);
    stopL = (NumberPicker) v.findViewById(R.id.stop1);
    stopR = (NumberPicker) v.findViewById(R.id.stop2);
    
    notes.setText(""+session.getNote());
    // A saved amount above 0 is shown; otherwise the last amount saved, or "100" if none was ever
    // stored.
    if (session.getFlaskMl()>0)
      flaskml.setText(""+session.getFlaskMl());
    else
      flaskml.setText(""+App.getPrefs().getString("lastFlaskMl", "100"));

    start.setText(""+Utilities.formatTime(session.start));
    setupNP(stopL,Session.LEFT);
    setupNP(stopR,Session.RIGHT);
    
    // Run once before the listeners are attached, so the start-side row and side buttons match the
    // loaded minutes.
    valChanged();
    
    stopL.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        valChanged();
      }
    });
    stopR.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        valChanged();
      }
    });
    
    
    start.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        showDatePickerDialog(session.start);
      }
    });
    
    // The page and highlight follow the kind of the session as it stands now, including a new
    // session just switched to FLASK above.
    if (session.isABreast()) {
      vf.setDisplayedChild(0);
      tab1.setTextColor(Color.parseColor("#0099cc"));
      
      selectButton(session.boob);
    } else {
      vf.setDisplayedChild(1);
      tab2.setTextColor(Color.parseColor("#0099cc"));
    }
    // The side buttons work whichever tab the screen opens on.
    left.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        session.boob=Session.LEFT;
        selectButton(session.boob);
      }
    });
    
    right.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        session.boob=Session.RIGHT;
        selectButton(session.boob);
      }
    });
    

    return v;
  }
  
  /**
   * The start-side row shows only when both pickers are above 0. If exactly one side has minutes,
   * boob becomes that side; e.g. left 5, right 0 gives LEFT, while 5 and 3, or 0 and 0, leave boob
   * unchanged.
   */
  protected void valChanged() {
    if (stopL.getValue()>0 && stopR.getValue()>0) {
      v.findViewById(R.id.ll_startside).setVisibility(View.VISIBLE);
    } else {
      v.findViewById(R.id.ll_startside).setVisibility(View.GONE);
    }
    
    if (stopL.getValue()>0 && stopR.getValue()==0) {
      session.boob=Session.LEFT;
    } else if (stopR.getValue()>0 && stopL.getValue()==0) {
      session.boob=Session.RIGHT;
    }
    selectButton(session.boob);
  }
  
  /**
   * A side that is the session's current side but has 0 recorded minutes shows 1, so a new LEFT
   * session opens with the left picker at 1.
   */
  private void setupNP(NumberPicker stop, int side) {
    stop.setMaxValue(60);
    stop.setMinValue(0);
    stop.setWrapSelectorWheel(true);
    
    int time = session.getFeedMinutes(side);
    if (time==0 && session.boob==side)
      time=1;
    
    // Stored times over 60 minutes raise the maximum to time + 30 before the value is set, so the
    // value is not clipped; e.g. 75 gives a range up to 105.
    if (time>60)
      stop.setMaxValue(time+30);
    stop.setValue(time);
  }
  
  public void save() {
    // A breast session with both pickers at 0 is refused with a toast, and the dialog stays open
    // without writing anything.
    if (session.isABreast() && stopL.getValue()==0 && stopR.getValue()==0) {
      Toast.makeText(getActivity(), "Du måste välja tid.", Toast.LENGTH_SHORT).show();
      return;
    }
    DbHandler db = new DbHandler(getActivity());
    session.setNote(notes.getText().toString());

    if (session.isABreast()) {
      // The stored kind decides which tab the next new session opens on.
      App.getPrefs().edit().putBoolean("lastWasBoob", true).commit();
      // Stop is start plus both sides' minutes in milliseconds; e.g. left 10 and right 5 give
      // start + 900000.
      session.stop =session.start + stopL.getValue()*60*1000 + stopR.getValue()*60*1000;
      session.setFeedSeconds(Session.LEFT, stopL.getValue()*60);
      session.setFeedSeconds(Session.RIGHT, stopR.getValue()*60);
    } else {
      App.getPrefs().edit().putBoolean("lastWasBoob", false).commit();
      // A bottle session gets a stop one millisecond after its start.
      session.stop =session.start + 1;
      String flask =  flaskml.getText().toString();
      if (flask.length()>0) {
        session.setFlaskMl ( Double.parseDouble(""+flaskml.getText().toString()));
        // The last amount is stored only when the field is not empty, and it prefills the field
        // for the next session.
        App.getPrefs().edit().putString("lastFlaskMl", ""+flaskml.getText()).commit();
      } else
        session.setFlaskMl ( 0 );
      
    }
    
    // An id of -1 inserts a new row; any other id updates the existing one.
    if ( session.id==-1 ) {
      db.addSession(session);
      Toast.makeText(getActivity(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
    }else {
      Toast.makeText(getActivity(), getString(R.string.updated), Toast.LENGTH_SHORT).show();
      db.updateSession(session,true);
    }
    
    db.close();
    
    exit();
    // The listener is not kept in the saved state, so after recreation it is null and no callback
    // is made.
    if (onDismissListener!=null)
      onDismissListener.onDismissed();    
  }
  
  /**
   * When there is no dialog, as when the fragment is embedded in an activity, closing finishes
   * that activity instead.
   */
  protected void exit() {
    if (getDialog()!=null)
      getDialog().dismiss();
    else
      getActivity().finish();
  }

  /**
   * Uses the same dialog-or-activity split as exit(), putting the title on the action bar when
   * there is no dialog.
   */
  private void setTitle(String string) {
    if (getDialog()!=null)
      getDialog().setTitle(string);
    else
      getActivity().getActionBar().setTitle(string);
  }






  /**
   * Gray marks unselected sides; any value other than LEFT or RIGHT, such as FLASK, leaves both
   * gray.
   */
  protected void selectButton(int selected) {
    left.setTextColor(Color.GRAY);
    right.setTextColor(Color.GRAY);
    
    if (selected==Session.LEFT)
      left.setTextColor(Color.BLACK);
    else if (selected==Session.RIGHT)
      right.setTextColor(Color.BLACK);
    
  }
  
  /**
   * The picker opens on the given time in milliseconds, and its result comes back through
   * dialog_onclick.
   */
  protected void showDatePickerDialog(long ms) {
    DateTimePickerDialog dtpDialog = new DateTimePickerDialog(getActivity());
    dtpDialog.setIcon(R.drawable.ic_launcher);
    
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(ms);
    
    dtpDialog.setDateTime( c);
    dtpDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.done), dialog_onclick);
    dtpDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), dialog_onclick);
    
    dtpDialog.show();
  }
  
  
}
