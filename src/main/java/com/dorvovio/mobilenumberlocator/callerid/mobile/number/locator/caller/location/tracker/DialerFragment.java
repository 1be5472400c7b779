/*
 * Provides a phone dialer screen in which keypad presses build a number in an EditText, and each
 * change to that text runs a contact search whose matches appear in a list below. On creation,
 * contacts are read from the local CallerDatabase on a background thread and added to a Predictor.
 * Until that load finishes, isPredictoreLoaded stays false and typing triggers no search. Tapping
 * a suggestion fills the number, or for a contact with several stored numbers it opens a picker.
 * Calls are placed from the call button or by long-pressing a digit as a speed-dial key, and they
 * go through an ACTION_CALL intent only when the CALL_PHONE permission is already granted.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter.SearchContactAdapter;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.callersearch.DataItem;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.callersearch.Predictor;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.callersearch.SearchResult;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.ContactItem;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ViewAnimations;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.SelectContactActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class DialerFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, SearchContactAdapter.NumberClickListener {
    private View mView;
    /**
     * Set to true once the background contact load completes, whether it succeeded or not; the
     * text watcher runs searches only while this is true.
     */
    private boolean isPredictoreLoaded;

    /**
     * <Start> --> Dialpad private variables.
     */

    private LinearLayout dialpad_one;
    private LinearLayout dialpad_two;
    private LinearLayout dialpad_three;
    private LinearLayout dialpad_four;
    private LinearLayout dialpad_five;
    private LinearLayout dialpad_six;
    private LinearLayout dialpad_seven;
    private LinearLayout dialpad_eight;
    private LinearLayout dialpad_nine;
    private LinearLayout dialpad_zero;
    private LinearLayout dialpad_star;
    private LinearLayout dialpad_hash;
    private LinearLayout dialpad_call;
    private LinearLayout backspace_delete;
    private LinearLayout dialpad_contact;
    private EditText number_edittext;
    /**
     * mIsCursorVisible is true while the user has tapped into non-empty text, so key presses
     * insert at the cursor instead of appending. mOnlyDailpad is set true when the keypad is
     * hidden to leave room for the suggestion list, and false when the keypad is shown again.
     */
    private boolean mIsCursorVisible, mOnlyDailpad;
    private RelativeLayout mDailPadLayout;
    private Predictor mPredictor;
    private SearchContactAdapter mPredictionAdapter;
    /**
     * Request code passed to startActivityForResult when the user chooses to assign a contact to
     * an empty speed-dial key.
     */
    private final int ASSIGN_RESULT_CODE = 991;
    /**
     * Kept in a field, not a local, so the OK button of the speed-dial dialog can still read the
     * key string after onLongClick has returned.
     */
    private String longpress_dailno;
    private RecyclerView mPredictionRecy;
    /**
     * Kept in a field so each number row's click listener can dismiss the picker dialog that
     * contains it.
     */
    private AlertDialog fillNumDialog;


    /***
     *   <End>  --> Dialpad private variables.
     */




    public DialerFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated first because initDialpad looks up every view through mView.
        mView = inflater.inflate(R.layout.dailer_layout, container, false);
        GllobalItem.admobInterstitialAds( getActivity());
        mDailPadLayout = (RelativeLayout) mView.findViewById(R.id.dailpad_layout);
        // initDialpad assigns mPredictionRecy, so it must run before the RecyclerView is
        // configured below.
        initDialpad();
        mPredictor = new Predictor(Predictor.InputType.NUMBER_KEYPAD);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        layoutManager.setSmoothScrollbarEnabled(true);
        mPredictionRecy.setLayoutManager(layoutManager);
        mPredictionRecy.setHasFixedSize(true);
        // A LinkedHashMap keeps insertion order, so the schema lists the name field before the
        // number field; the schema is set before loadData starts adding items to the predictor.
        LinkedHashMap<String, DataItem.FieldType> data = new LinkedHashMap<>();
        data.put("name", DataItem.FieldType.TEXT_SEPARATED);
        data.put("number", DataItem.FieldType.NUMBER);
        mPredictor.setSchema(data);
        isPredictoreLoaded = false;
        // The listener is bound to the activity, so it runs on the main thread. The task always
        // completes, even when loading throws, because loadData sets a result after its catch
        // block. Searches are therefore enabled whether or not any contacts were loaded.
        loadData().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> result) {
                if (result.isComplete()) {
                    isPredictoreLoaded = true;


                }

            }
        });
        mPredictionAdapter = new SearchContactAdapter(30);
        mPredictionRecy.setAdapter(mPredictionAdapter);
        mPredictionAdapter.setListener(this);
        // A fling on the suggestion list hides the keypad to give the list more room, but only
        // when the list has items. fillNumberInDailPad shows the keypad again. Returning false
        // leaves the fling to the RecyclerView's normal handling.
        mPredictionRecy.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {

                if (mDailPadLayout.getVisibility() == View.VISIBLE) {
                    if (mPredictionAdapter == null || mPredictionAdapter.getItemCount() != 0) {
                        mDailPadLayout.setVisibility(View.GONE);
                        mOnlyDailpad = true;


                    }
                }
                return false;
            }
        });
        return mView;
    }


    /**
     * Binds every keypad view and installs the click, long-click, focus, touch and text listeners.
     * It reads mView and getActivity(), so it is only valid after inflation inside onCreateView.
     */
    public void initDialpad() {

        mPredictionRecy = (RecyclerView) mView.findViewById(R.id.search_result_contact_rcy);
        dialpad_one = (LinearLayout) mView.findViewById(R.id.one);
        dialpad_two = (LinearLayout) mView.findViewById(R.id.two);
        dialpad_three = (LinearLayout) mView.findViewById(R.id.three);
        dialpad_four = (LinearLayout) mView.findViewById(R.id.four);
        dialpad_five = (LinearLayout) mView.findViewById(R.id.five);
        dialpad_six = (LinearLayout) mView.findViewById(R.id.six);
        dialpad_seven = (LinearLayout) mView.findViewById(R.id.seven);
        dialpad_eight = (LinearLayout) mView.findViewById(R.id.eight);
        dialpad_nine = (LinearLayout) mView.findViewById(R.id.nine);
        dialpad_zero = (LinearLayout) mView.findViewById(R.id.zero);
        dialpad_star = (LinearLayout) mView.findViewById(R.id.star);
        dialpad_hash = (LinearLayout) mView.findViewById(R.id.hash);
        number_edittext = (EditText) mView.findViewById(R.id.digits);
        backspace_delete = (LinearLayout) mView.findViewById(R.id.backspace_number);
        dialpad_call = (LinearLayout) mView.findViewById(R.id.dial_num);
        dialpad_contact = (LinearLayout) mView.findViewById(R.id.contacts_lay_dail);
        // The contacts button and backspace start hidden; the text watcher shows backspace once
        // text exists, and shows the contacts button once the text is longer than three
        // characters.
        ViewAnimations.hide(dialpad_contact);
        ViewAnimations.hide(backspace_delete);
        dialpad_one.setOnClickListener(this);
        dialpad_two.setOnClickListener(this);
        dialpad_three.setOnClickListener(this);
        dialpad_four.setOnClickListener(this);
        dialpad_five.setOnClickListener(this);
        dialpad_six.setOnClickListener(this);
        dialpad_seven.setOnClickListener(this);
        dialpad_eight.setOnClickListener(this);
        dialpad_nine.setOnClickListener(this);
        dialpad_zero.setOnClickListener(this);
        dialpad_one.setOnLongClickListener(this);
        dialpad_two.setOnLongClickListener(this);
        dialpad_three.setOnLongClickListener(this);
        dialpad_four.setOnLongClickListener(this);
        dialpad_five.setOnLongClickListener(this);
        dialpad_six.setOnLongClickListener(this);
        dialpad_seven.setOnLongClickListener(this);
        dialpad_eight.setOnLongClickListener(this);
        dialpad_nine.setOnLongClickListener(this);
        dialpad_zero.setOnLongClickListener(this);
        dialpad_star.setOnClickListener(this);
        dialpad_hash.setOnClickListener(this);
        dialpad_contact.setOnClickListener(this);
        backspace_delete.setOnClickListener(this);
        // The system keyboard is kept hidden because digits are entered only through the on-screen
        // keypad; the focus and touch listeners below repeat this for later interactions.
        InputMethodManager inputMethodManager= (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(number_edittext.getApplicationWindowToken(),0);
        // A long press on backspace clears the whole number and hides the cursor, so the next key
        // press appends at the end again. It returns false, so the event is not consumed.
        backspace_delete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                number_edittext.setText("");
                if (mIsCursorVisible) {
                    number_edittext.setCursorVisible(false);
                    mIsCursorVisible = false;
                }
                AppUtils.decrementAdsCounter();

                return false;
            }
        });
        // This replaces the general long-click listener set on zero above, because a view holds
        // one long-click listener; long-pressing zero therefore inserts '+' rather than acting as
        // a speed-dial key.
        dialpad_zero.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                updateDialString('+');
                AppUtils.decrementAdsCounter();
                return true;
            }
        });


        // Dials only when the field holds at least one character; an empty field makes the button
        // do nothing.
        dialpad_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String actualdailno = number_edittext.getText().toString();

                if (actualdailno != null && actualdailno.length() > 0) {
                    CallNumber(actualdailno);

                }


            }
        });

        number_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager inputMethodManager= (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(number_edittext.getApplicationWindowToken(),0);

            }
        });

        // From API 21 the EditText can be told not to raise the soft keyboard on focus; older
        // versions rely on the explicit hide calls in the focus and touch listeners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            number_edittext.setShowSoftInputOnFocus(false);
        }

       // Returning false lets the EditText still handle the touch, so cursor placement keeps
       // working while the keyboard stays hidden.
       number_edittext.setOnTouchListener(new View.OnTouchListener() {
           @Override
           public boolean onTouch(View view, MotionEvent motionEvent) {
               InputMethodManager inputMethodManager= (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
               inputMethodManager.hideSoftInputFromWindow(number_edittext.getApplicationWindowToken(),0);
               return false;
           }
       });

        // The cursor is shown only when there is text to position it in; mIsCursorVisible then
        // switches updateDialString from appending to inserting at the selection.
        number_edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(number_edittext.getText())) {
                    number_edittext.setCursorVisible(true);
                    mIsCursorVisible = true;
                }
            }
        });
       number_edittext.addTextChangedListener(new TextWatcher() {
           @Override
           public void beforeTextChanged(CharSequence text, int start, int count, int after) {

           }

           @Override
           public void onTextChanged(final CharSequence text, int start, int before, int count) {

               // Before the contact load completes, changes are ignored entirely, including
               // showing or hiding the backspace button.
               if (isPredictoreLoaded) {
                   // Recreates the adapter if the RecyclerView has none, so setItems below always
                   // has a target.
                   if (mPredictionRecy.getAdapter() == null) {
                       mPredictionAdapter = new SearchContactAdapter(30);
                       mPredictionRecy.setAdapter(mPredictionAdapter);
                   }
                   if (text != null && text.length() > 0) {
                       ViewAnimations.show(backspace_delete);
                   } else {
                       ViewAnimations.hide(backspace_delete);
                   }
                   if (text != null && text.length() >= 1) {
                       // Each change starts a fresh background search. The callback shows the
                       // contacts button only for queries longer than three characters; for
                       // example, "1234" shows it and "123" hides it.
                       predict(text.toString()).addOnCompleteListener(getActivity(), new OnCompleteListener<Collection<SearchResult>>() {
                           @Override
                           public void onComplete(Task<Collection<SearchResult>> task) {
                               if (task.isSuccessful()) {
                                   Collection<SearchResult> results = task.getResult();
                                   if (results != null) {
                                       mPredictionAdapter.setItems(results);
                                   }
                                   if (text != null && text.length() > 3) {
                                       ViewAnimations.show(dialpad_contact);
                                   } else {
                                       ViewAnimations.hide(dialpad_contact);
                                   }
                               }
                           }
                       });
                   } else {
                       // Clearing the field empties the suggestion list immediately, without
                       // running a search.
                       mPredictionAdapter.setItems(null);
                   }
               }
           }

           @Override
           public void afterTextChanged(Editable editable) {
               // The font shrinks in steps as the number grows: it becomes 38 at exactly 15
               // characters, 32 at 16 or 22, and 23 at 23. Any other length keeps the current
               // size, so typing from 16 to 21 characters stays at 32.
               if (editable != null && editable.length() == 15) {
                   number_edittext.setTextSize(38);
               } else if (editable != null && (editable.length() == 16 || editable.length() == 22)) {
                   number_edittext.setTextSize(32);
               } else if (editable != null && editable.length() == 23) {
                   number_edittext.setTextSize(23);
               }

           }
       });


    }

    /**
     * Places a call to the given string. Every '#' case is first passed through
     * AppUtils.encodeHash before the string becomes a tel: URI. Without the CALL_PHONE permission
     * the method returns silently, and no permission request is made.
     */
    private void CallNumber(String actualdailno) {
        AppUtils.decrementAdsCounter();
       if (actualdailno!=null && actualdailno.contains("#"))
       {
            actualdailno= AppUtils.encodeHash(actualdailno);
       }

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + actualdailno));

        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        }
    }

    /**
     * Load contact data to predict all the suggestion also for number in the tyeped string
     */

    Task<Void> loadData() {
        // Returns a task that completes when a new worker thread has read every stored contact
        // into mPredictor. The task's result is always null.
        final TaskCompletionSource<Void> taskSource = new TaskCompletionSource<>();

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Opens the database only if it is not already open, and closes it at the end
                    // only if it is still open.
                    CallerDatabase database = new CallerDatabase(getActivity());
                    if (database != null && database.isOpened() == false) {
                        database.getWritableDb();

                    }

                    // Reads contactTable sorted by contact_name ascending, so items reach the
                    // predictor in alphabetical order.
                    Cursor cursor = database.queryWithSingleArgOrder("contactTable", null, null, "contact_name ASC");

                    List<ContactItem> contactList = new ArrayList<>();
                    if (cursor != null && cursor.moveToFirst()) {
                        int name_column = cursor.getColumnIndex("contact_name");
                        int association_column = cursor.getColumnIndex("contact_association");
                        int num_column = cursor.getColumnIndex("contact_number");
                        int photo_column = cursor.getColumnIndex("contact_photo");

                        do {

                            // Read one stored contact row.
                            String association = cursor.getString(association_column);
                            String name = cursor.getString(name_column);
                            String number = cursor.getString(num_column);
                            String photo = cursor.getString(photo_column);

                            // Rows with a null contact_association are skipped and never become
                            // searchable.
                            if (association != null) {
                                ContactItem item = new ContactItem(name, number, association, photo);
                                contactList.add(item);
                            }

                        } while (cursor.moveToNext());
                        if (contactList != null) {
                            for (int i = 0; i < contactList.size(); i++) {
                                ContactItem item = contactList.get(i);
                                mPredictor.addItem(item);

                            }
                        }
                    }
                    if (cursor != null)
                        cursor.close();
                    if (database != null && database.isOpened() == true) {
                        database.close();
                    }
                } catch (Exception e) {
                    // Any failure is swallowed, and the stack trace is printed only when
                    // AppUtils.debugEnabled is set. Execution still falls through to setResult, so
                    // the task completes and callers cannot tell a failed load from an empty one.
                    if (AppUtils.debugEnabled)
                        e.printStackTrace();
                }
                taskSource.setResult(null);
            }
        }).start();
        return taskSource.getTask();
    }

    /**
     * Predicts number and the resultant data
     */
    Task<Collection<SearchResult>> predict(final String query) {
        // Runs mPredictor.search for the query on a new thread and returns a task that completes
        // with its results. Each keystroke starts its own thread.
        final TaskCompletionSource<Collection<SearchResult>> taskSource = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                taskSource.setResult(mPredictor.search(query));
            }
        }).start();
        return taskSource.getTask();
    }

    /**
     * Method to get the number on touc of the suggestion
     */
    public void fillNumberInDailPad(String number) {
        // Setting the text fires the text watcher, which starts a new search for the filled
        // number. The keypad is then made visible again and brought in front of the list if a
        // fling or the number picker had hidden it.
        number_edittext.setText(number);
        if (mDailPadLayout.getVisibility() == View.GONE) {
            mDailPadLayout.setVisibility(View.VISIBLE);
            mDailPadLayout.bringToFront();
            mOnlyDailpad = false;
        }
    }

    /**
     * Inserts one character into the dial string. With no visible cursor and the selection at 0,0,
     * the character is appended to the end. Otherwise it replaces the current selection; a
     * collapsed selection means a plain insert. For example, "123" with the cursor at 1 and '9'
     * pressed gives "1923"; "12345" with 1..3 selected gives "1945".
     */
    private void updateDialString(char pressedNumber) {
        int start = number_edittext.getSelectionStart();
        int end = number_edittext.getSelectionEnd();

        int minIndex = Math.min(start, end);
        int maxIndex = Math.max(start, end);
        // A selection index of -1 means there is no selection, so the character goes at the end of
        // the text.
        if (minIndex == -1) {
            minIndex = number_edittext.length();
            maxIndex = minIndex;
        }
        Editable digits = number_edittext.getText();

        if (start == 0 && end == 0 && mIsCursorVisible == false) {
            digits.append(Character.toString(pressedNumber));
            number_edittext.setText(digits);

        } else if (canAddDigit(digits, minIndex, maxIndex, pressedNumber)) {
            digits.replace(minIndex, maxIndex, Character.toString(pressedNumber));

            // The caret is moved and the text set again only when a range was replaced; a plain
            // insert is left as Editable.replace produced it.
            if (minIndex != maxIndex) {
                number_edittext.setSelection(minIndex + 1);
                number_edittext.setText(digits);
            }
        }

        // When the number reaches exactly nine characters, GllobalItem.mInterstitialAd is shown if
        // it has finished loading.
        if ((number_edittext.length() == 9) && GllobalItem.mInterstitialAd.isLoaded()) {
                GllobalItem.mInterstitialAd.show();
        }

    }

    /**
     * Accepts an insertion only when the range is a valid, ordered span within the text; the digit
     * itself is not checked. For example, with "123", (1,2) passes while (2,1) or (0,4) fail.
     */
    static boolean canAddDigit(CharSequence digits, int start, int end, char newDigit) {
        if (start == -1 || end < start || start > digits.length() || end > digits.length()) {
            //No selection or beyond the range
            return false;
        }
        return true;
    }

    @Override
    public boolean onLongClick(View v) {
        // The pressed key's digit is appended to the current text to form the speed-dial key. For
        // example, an empty field plus a long press on 5 gives "5", and "1" plus 5 gives "15".
        longpress_dailno = number_edittext.getText().toString();
        if (v == dialpad_one) {
            longpress_dailno += "1";
        } else if (v == dialpad_two) {
            longpress_dailno += "2";
        } else if (v == dialpad_three) {
            longpress_dailno += "3";

        } else if (v == dialpad_four) {
            longpress_dailno += "4";

        } else if (v == dialpad_five) {
            longpress_dailno += "5";

        } else if (v == dialpad_six) {
            longpress_dailno += "6";

        } else if (v == dialpad_seven) {
            longpress_dailno += "7";

        } else if (v == dialpad_eight) {
            longpress_dailno += "8";

        } else if (v == dialpad_nine) {
            longpress_dailno += "9";

        } else if (v == dialpad_zero) {
            longpress_dailno += "0";

        }

        // Keys of three or more characters are ignored, so speed dial works only when the field
        // held at most one character before the press.
        if (longpress_dailno != null && longpress_dailno.length() < 3) {

            CallerDatabase database = new CallerDatabase(getActivity());
            if (database != null && database.isOpened() == false) {
                database.getWritableDb();

            }

            // Looks up the speed-dial table for a row whose scontact_group equals the key, and
            // calls the first match's scontact_number.
            Cursor cursor = database.queryWithSingleArgOrder("sdialtb", "scontact_group = ? ", longpress_dailno, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("scontact_number");
                String number = cursor.getString(columnIndex);
                if (number != null) {

                    CallNumber(number);

                }

                cursor.close();

            } else {
                // When no number is assigned to the key, the dialog offers to open
                // SelectContactActivity with the key passed as assign_key, so a contact can be
                // assigned to it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.no_call_made);
                builder.setMessage(getString(R.string.no_assign_msg));
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent dial_number_intent = new Intent(getActivity(), SelectContactActivity.class);

                        dial_number_intent.putExtra("assign_key", "" + longpress_dailno);
                        startActivityForResult(dial_number_intent, ASSIGN_RESULT_CODE);

                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();

                alert.show();


            }
            if (database != null && database.isOpened() == true) {
                database.close();
            }
        }
        // Returning true consumes the long press, so the ordinary click for the same key does not
        // also insert a digit.
        return true;

    }

    @Override
    public void onNumberClicked(String sugestedNumber, String name, boolean showHistory) {
        if (number_edittext != null) {
            AppUtils.decrementAdsCounter();
            if (sugestedNumber != null && !showHistory) {


                fillNumberInDailPad(sugestedNumber);


            } else {

                CallerDatabase database = new CallerDatabase(getActivity());
                if (database != null && database.isOpened() == false) {
                    database.getWritableDb();

                }


                // Matches rows by exact contact_name. When more than one row comes back, a picker
                // dialog is built; when there is one row or none, the suggested number is used as
                // it is.
                Cursor cursor = database.queryWithArg("contactTable", "contact_name = ?", name);
                if (cursor != null) {
                    if (cursor.getCount() > 1) {

                        List<String> numbers = new ArrayList<>();
                        if (cursor.moveToFirst()) {
                            int num_column = cursor.getColumnIndex("contact_number");
                            do {
                                String actualnumber = cursor.getString(num_column);
                                if (actualnumber != null) {
                                    numbers.add(actualnumber);
                                }
                            } while (cursor.moveToNext());


                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(name);
                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                            final View numberview = inflater.inflate(R.layout.fill_predict_contacts, null);
                            LinearLayout fillNumberLay = (LinearLayout) numberview.findViewById(R.id.fill_number_lay);

                            // One row is inflated per non-null number, and the number is stored in
                            // the view tag so the shared click logic can read it back.
                            for (int i = 0; i < numbers.size(); i++) {

                                final View numberlayout = inflater.inflate(R.layout.number_fill_layout, null);
                                TextView numbertext = (TextView) numberlayout.findViewById(R.id.number_txt);
                                numbertext.setText(numbers.get(i));
                                numbertext.setTag(numbers.get(i));
                                numbertext.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        String number_data = v.getTag().toString();
                                        fillNumberInDailPad(number_data);

                                        fillNumDialog.dismiss();
                                    }
                                });
                                fillNumberLay.addView(numberlayout);

                            }

                            builder.setView(numberview);


                            fillNumDialog = builder.create();
                            fillNumDialog.show();

                            // The keypad is hidden while the picker is open; choosing a number
                            // calls fillNumberInDailPad, which shows the keypad again.
                            if (mDailPadLayout.getVisibility() == View.VISIBLE) {
                                mDailPadLayout.setVisibility(View.GONE);
                                mOnlyDailpad = true;
                            }
                        }


                    } else {
                        fillNumberInDailPad(sugestedNumber);
                    }
                    cursor.close();
                } else {
                    fillNumberInDailPad(sugestedNumber);
                }


                if (database != null && database.isOpened() == true) {
                    database.close();
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On returning to this screen, the search is rerun for the current text so the suggestions
        // reflect any data changed elsewhere. This happens only when the keypad is showing and the
        // field is not empty.
        if (mDailPadLayout.getVisibility() == View.VISIBLE && number_edittext.getText().length() > 0) {
            String enteredno = number_edittext.getText().toString();
            if (enteredno != null && !enteredno.equalsIgnoreCase("")) {
                final String query = enteredno;
                predict(query).addOnCompleteListener(getActivity(), new OnCompleteListener<Collection<SearchResult>>() {
                    @Override
                    public void onComplete(Task<Collection<SearchResult>> task) {
                        if (task.isSuccessful()) {
                            Collection<SearchResult> results = task.getResult();
                            if (results != null) {
                                mPredictionAdapter.setItems(results);

                            }
                            if (query != null && query.length() > 3) {

                            }
                        }
                    }
                });
            } else {
                mPredictionAdapter.setItems(null);
            }
        }
    }

    @Override
    public void onClick(View view) {
        AppUtils.decrementAdsCounter();
        if (view == dialpad_one) {

            updateDialString('1');
        } else if (view == dialpad_two) {
            updateDialString('2');
        } else if (view == dialpad_three) {
            updateDialString('3');

        } else if (view == dialpad_four) {
            updateDialString('4');

        } else if (view == dialpad_five) {
            updateDialString('5');

        } else if (view == dialpad_six) {
            updateDialString('6');

        } else if (view == dialpad_seven) {
            updateDialString('7');

        } else if (view == dialpad_eight) {
            updateDialString('8');

        } else if (view == dialpad_nine) {
            updateDialString('9');

        } else if (view == dialpad_zero) {
            updateDialString('0');

        } else if (view == dialpad_star) {
            updateDialString('*');

        } else if (view == dialpad_hash) {
            updateDialString('#');

        } else if (view == backspace_delete) {
            Editable digits = number_edittext.getText();
            // With the cursor visible, the character before the caret is deleted; otherwise the
            // last character is. On an empty field, or with the caret at 0, nothing is deleted.
            if (mIsCursorVisible) {
                int pos = number_edittext.getSelectionEnd();
                if (pos > 0) {
                    digits.delete(pos - 1, pos);
                }
            } else {
                int len = digits.length();
                if (len > 0) {
                    digits.delete(len - 1, len);
                }
            }

        } else if (view == dialpad_contact) {


        }
        // When the selection collapses at the end of the text, the cursor is hidden and the flag
        // cleared, so the next key press appends instead of inserting.
        int len = number_edittext.length();
        if (len == number_edittext.getSelectionStart() && len == number_edittext.getSelectionEnd()) {
            number_edittext.setCursorVisible(false);
            mIsCursorVisible = false;
        }


    }

}
