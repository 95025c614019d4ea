package com.valtero.ltlevantelab.model;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Makes an EditText act as a date field. A tap opens a DatePickerDialog and the chosen date is
 * written back as yyyy-MM-dd plus a trailing space.
 */
public class EditTextDatePicker implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    // member variables
    EditText _editText;
    private int _year;
    private int _day;
    private int _month;

    // this EditText view's onClick method will be handled within this class
    public EditTextDatePicker(Context context, EditText editText) {
        _editText = editText;
        // Replaces any click listener already set on this EditText.
        _editText.setOnClickListener(this);
        _context = context;
    }

    // when date is set by user, retrieve that information and display date
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this._year = year;
        this._month = monthOfYear;
        this._day = dayOfMonth;

        updateDisplay();
    }

    // if this EditText is clicked, show a dialog box with current date pre-selected
    public void onClick(View v) {
        // The dialog always starts at today's date, not the date already in the field.
        Date now = new Date();

        int day, year, month;

        SimpleDateFormat format = new SimpleDateFormat("dd");
        day = Integer.parseInt(format.format(now));

        format = new SimpleDateFormat("MM");
        // DatePickerDialog months are zero-based, so the clock's month is reduced by one, e.g.
        // "03" becomes 2.
        month = Integer.parseInt(format.format(now)) - 1;

        format = new SimpleDateFormat("yyyy");
        year = Integer.parseInt(format.format(now));
        DatePickerDialog datePickerDialog = new DatePickerDialog(_context, this, year, month, day);

        datePickerDialog.show();
    }

    private Context _context;
    // updates the date in the EditText
    private void updateDisplay()
    {
        // Back to 1-based for display. onDateSet overwrites _month each time, so this runs once
        // per selection. Month 0 and day 5 become "01" and "05".
        _month += 1;
        String meses = String.format("%02d", _month);
        String dias = String.format("%02d", _day);

        // The trailing space is part of the text, so code reading this field must trim it.
        _editText.setText(new StringBuilder().append(_year).append("-").append(meses).append("-").append(dias).append(" "));
    }
}
