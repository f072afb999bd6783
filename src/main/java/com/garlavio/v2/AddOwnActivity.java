/*
 * Lets the user choose or define a revision strategy, a dash-separated list of day gaps such as
 * "1-7-15-30", and previews the revision dates that follow from a base timestamp passed in the
 * launching intent. onCreate reads the "endDate" and "milli" extras and calls setupViews, which
 * binds the views and shows the default strategy's dates. onClick then handles every button.
 * Choosing or adding a pattern stores it in selectedRevisionDays and fires the update branch,
 * which recomputes all dates from milliOriginal. OK writes the pattern to the current plan and
 * returns RESULT_OK; back and cancel return RESULT_CANCELED.
 */
package com.garlavio.v2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;

import java.util.List;

public class AddOwnActivity extends CustomActivity {

	/**
	 * Slots 1 to 5 show each day gap of the chosen pattern, one number per slot; slots 3 to 5 are
	 * hidden when the pattern is shorter.
	 */
	private RelativeLayout rl_slot_1, rl_slot_2, rl_slot_3, rl_slot_4, rl_slot_5;
	private TextView txt_slot_1, txt_slot_2, txt_slot_3, txt_slot_4, txt_slot_5;
	private TextView txt_end_date, txt_rev4_date, txt_rev5_date, txt_rev2_date;
	private CardView ll_revision_1, ll_revision_2, ll_revision_3, ll_revision_4, ll_revision_5;
	private TextView txt_rev1_date, txt_rev3_date, txt_update;
	/**
	 * Starts as the same pattern whose dates setupViews shows, so pressing OK without choosing
	 * anything saves "1-7-15-30".
	 */
	private String selectedRevisionDays = "1-7-15-30";
	/**
	 * Kept as a field so the dialog's click listener can look up the entry the user tapped by its
	 * index.
	 */
	private CharSequence[] items;
	private String endDate;
	/**
	 * Running timestamp that each revision's day gap is added to; setupViews and the update branch
	 * both advance it.
	 */
	private long milli;
	/**
	 * Base timestamp from the intent, kept so each update restarts from it instead of from the
	 * already advanced milli.
	 */
	private long milliOriginal;

	private void setupViews() {
		rl_slot_1 = findViewById(R.id.rl_slot_1);
		rl_slot_2 = findViewById(R.id.rl_slot_2);
		rl_slot_3 = findViewById(R.id.rl_slot_3);
		rl_slot_4 = findViewById(R.id.rl_slot_4);
		rl_slot_5 = findViewById(R.id.rl_slot_5);
		txt_slot_1 = findViewById(R.id.txt_slot_1);
		txt_slot_2 = findViewById(R.id.txt_slot_2);
		txt_slot_3 = findViewById(R.id.txt_slot_3);
		txt_slot_4 = findViewById(R.id.txt_slot_4);
		txt_slot_5 = findViewById(R.id.txt_slot_5);
		txt_end_date = findViewById(R.id.txt_end_date);
		txt_rev4_date = findViewById(R.id.txt_rev4_date);
		txt_rev5_date = findViewById(R.id.txt_rev5_date);
		txt_rev2_date = findViewById(R.id.txt_rev2_date);
		ll_revision_1 = findViewById(R.id.ll_revision_1);
		ll_revision_2 = findViewById(R.id.ll_revision_2);
		ll_revision_3 = findViewById(R.id.ll_revision_3);
		ll_revision_4 = findViewById(R.id.ll_revision_4);
		ll_revision_5 = findViewById(R.id.ll_revision_5);
		txt_rev1_date = findViewById(R.id.txt_rev1_date);
		txt_rev3_date = findViewById(R.id.txt_rev3_date);
		txt_update = findViewById(R.id.txt_update);

		// onClick below handles each of these ids.
		setTouchNClick(R.id.btn_back);
		setTouchNClick(R.id.btn_revisions);
		setTouchNClick(R.id.img_logo_tip);
		setTouchNClick(R.id.btn_cancel);
		setTouchNClick(R.id.button_ok);
		setTouchNClick(R.id.txt_update);

		txt_end_date.setText(endDate);
		// Default strategy: revisions 1, 7, 15 and 30 days apart
		ll_revision_1.setVisibility(View.VISIBLE);
		// 86400000 ms is one day; the later steps add 7, 15 and 30 days, so the four dates fall 1,
		// 8, 23 and 53 days after the base.
		milli += 86400000L;
		// Uses the date format saved in shared preferences, or "dd/MM/yyyy" when that value is
		// empty.
		txt_rev1_date.setText(MyApp.getDateByMilli(milli, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")));
		ll_revision_2.setVisibility(View.VISIBLE);
		milli += 604800000L;
		txt_rev2_date.setText(MyApp.getDateByMilli(milli, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")));
		ll_revision_3.setVisibility(View.VISIBLE);
		milli += 1296000000L;
		txt_rev3_date.setText(MyApp.getDateByMilli(milli, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")));
		ll_revision_4.setVisibility(View.VISIBLE);
		milli += 2592000000L;
		txt_rev4_date.setText(MyApp.getDateByMilli(milli, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_own);
		endDate = getIntent().getStringExtra("endDate");
		try {
			// A missing "milli" extra makes parseLong throw, and the catch then closes the screen
			// before any view is set up.
			milli = Long.parseLong(getIntent().getStringExtra("milli"));
			// Must be saved before setupViews, because setupViews moves milli forward.
			milliOriginal = milli;
			setupViews();
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.btn_back) {
			setResult(RESULT_CANCELED, new Intent());
			finish();
		} else if (v.getId() == R.id.img_logo_tip) {
			MyApp.popMessage("Tips", "To add your own strategy, write the number of days after your End Date, and subsequent revisions separated by Dashes. \nClick 'UPDATE' to reveal the dates of revision. \nClick 'OK' to save and to go back to previous page.", AddOwnActivity.this);
		} else if (v.getId() == R.id.btn_revisions) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			List<String> list = MyApp.getApplication().readRevisionDays();
			// Three slots beyond the saved patterns: the two built-in strategies, then the "+ Add
			// New" entry, which is always last.
			items = new CharSequence[list.size() + 3];
			for (int i = 0; i < list.size(); i++) {
				items[i] = list.get(i);
			}
			items[list.size()] = "1-7-15-30";
			items[list.size() + 1] = "1-15-30";
			items[list.size() + 2] = "+ Add New";
			builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int item) {
					dialogInterface.dismiss();
					if (items[item].equals("+ Add New")) {
						final Dialog dialog = new Dialog(AddOwnActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_add_rev_string);
						final EditText edit_pattern = dialog.findViewById(R.id.edit_pattern);
						TextView txt_title = dialog.findViewById(R.id.txt_title);
						txt_title.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MyApp.popMessage("Tips", "To add your own strategy, write the number of days after your End Date, and subsequent revisions separated by Dashes. \nClick 'Done' to save and to go back to previous page.", AddOwnActivity.this);
							}
						});
						Button btn_add = dialog.findViewById(R.id.btn_add);
						btn_add.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// split drops trailing empty strings, so "3-5-" yields two
									// parts, while "3--5" keeps an empty part that makes parseInt
									// throw.
									String parts[] = edit_pattern.getText().toString().split("-");
									// Example: "1-2-3-4-5-6" has six parts and is refused here
									// before anything is saved.
									if (parts.length > 5) {
										MyApp.popMessage("Wrong pattern!", "You are allowed to add maximum 5 days for your revision strategy.", AddOwnActivity.this);
										return;
									}
									// Validate that every part is a number
									for (int i = 0; i < parts.length; i++) {
										Integer.parseInt(parts[i]);
									}
									List<String> list = MyApp.getApplication().readRevisionDays();
									list.add(edit_pattern.getText().toString());
									int n = parts.length;
									txt_slot_1.setText(parts[0]);
									txt_slot_2.setText(parts[1]);
									MyApp.getApplication().writeRevisionDays(list);
									// For example, "2-5-10" gives n = 3. Slot 3 is shown with
									// "10", and slots 4 and 5 are hidden.
									rl_slot_3.setVisibility(n > 2 ? View.VISIBLE : View.GONE);
									if (n <= 3) {
										rl_slot_4.setVisibility(View.GONE);
										rl_slot_5.setVisibility(View.GONE);
										if (n == 3) txt_slot_3.setText(parts[2]);
									} else if (n == 4) {
										txt_slot_3.setText(parts[2]);
										txt_slot_4.setText(parts[3]);
										rl_slot_4.setVisibility(View.VISIBLE);
										rl_slot_5.setVisibility(View.GONE);
									} else if (n == 5) {
										txt_slot_3.setText(parts[2]);
										txt_slot_4.setText(parts[3]);
										txt_slot_5.setText(parts[4]);
										rl_slot_4.setVisibility(View.VISIBLE);
										rl_slot_5.setVisibility(View.VISIBLE);
									}
									// Must be set before performClick, because the update branch
									// reads selectedRevisionDays to compute the dates.
									selectedRevisionDays = edit_pattern.getText().toString();
									// Runs onClick with txt_update as the view, so the date
									// preview refreshes without a separate tap.
									txt_update.performClick();
									dialog.dismiss();
								} catch (Exception e) {
									MyApp.popMessage("Wrong pattern!", "Please enter a valid revision days pattern as per guideline.", AddOwnActivity.this);
								}
							}
						});
						Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
						btn_cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();

					} else {
						// Stored or built-in pattern: fill the slots the same way as the add path,
						// but without validating or saving.
						String[] parts = items[item].toString().split("-");
						int n = parts.length;
						selectedRevisionDays = items[item].toString();
						txt_slot_1.setText(parts[0]);
						txt_slot_2.setText(parts[1]);
						// A two-part pattern has no parts[2]. The resulting exception hides slot 3
						// instead of filling it.
						try {
							txt_slot_3.setText(parts[2]);
							rl_slot_3.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							rl_slot_3.setVisibility(View.GONE);
						}
						if (n <= 3) {
							rl_slot_4.setVisibility(View.GONE);
							rl_slot_5.setVisibility(View.GONE);
						} else if (n == 4) {
							txt_slot_4.setText(parts[3]);
							rl_slot_4.setVisibility(View.VISIBLE);
							rl_slot_5.setVisibility(View.GONE);
						} else if (n == 5) {
							txt_slot_4.setText(parts[3]);
							txt_slot_5.setText(parts[4]);
							rl_slot_4.setVisibility(View.VISIBLE);
							rl_slot_5.setVisibility(View.VISIBLE);
						}
						selectedRevisionDays = items[item].toString();
						txt_update.performClick();
					}
				}
			});
			builder.setNegativeButton("Cancel", null);
			builder.setTitle("Change Revision days");
			builder.show();
		} else if (v == txt_update) {
			// Every revision row is hidden first, so rows left over from a longer earlier pattern
			// do not stay visible.
			ll_revision_1.setVisibility(View.GONE);
			ll_revision_2.setVisibility(View.GONE);
			ll_revision_3.setVisibility(View.GONE);
			ll_revision_4.setVisibility(View.GONE);
			ll_revision_5.setVisibility(View.GONE);
			String[] parts = selectedRevisionDays.split("-");
			// Restarting from the base keeps repeated updates from stacking offsets. The dates are
			// cumulative: "1-15-30" gives dates 1, 16 and 46 days after the base.
			milli = milliOriginal;
			// At most five rows exist, so indices past 4 match no branch and change nothing.
			for (int i = 0; i < parts.length; i++) {
				long day = Long.parseLong(parts[i]);
				if (i == 0) {
					ll_revision_1.setVisibility(View.VISIBLE);
					milli += (86400000L * day);
					txt_rev1_date.setText(MyApp.getDateByMilli(milli, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")));
				} else if (i == 1) {
					ll_revision_2.setVisibility(View.VISIBLE);
					milli += (86400000L * day);
					txt_rev2_date.setText(MyApp.getDateByMilli(milli, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")));
				} else if (i == 2) {
					ll_revision_3.setVisibility(View.VISIBLE);
					milli += (86400000L * day);
					txt_rev3_date.setText(MyApp.getDateByMilli(milli, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")));
				} else if (i == 3) {
					ll_revision_4.setVisibility(View.VISIBLE);
					milli += (86400000L * day);
					txt_rev4_date.setText(MyApp.getDateByMilli(milli, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")));
				} else if (i == 4) {
					ll_revision_5.setVisibility(View.VISIBLE);
					milli += (86400000L * day);
					txt_rev5_date.setText(MyApp.getDateByMilli(milli, MyApp.getSharedPrefString("dateFormat").isEmpty() ? "dd/MM/yyyy" : MyApp.getSharedPrefString("dateFormat")));
				}
			}
		} else if (v.getId() == R.id.btn_cancel) {
			setResult(RESULT_CANCELED, new Intent());
			finish();
		} else if (v.getId() == R.id.button_ok) {
			// A pattern must contain a dash, so a single number is refused. The default and
			// built-in patterns always pass.
			if (selectedRevisionDays.contains("-")) {
				// The choice is stored on the shared current plan object, not in the result
				// intent; the extra below is only a fixed marker.
				SingleInstance.getInstance().getCurrentPlan().setRevision_type(selectedRevisionDays);
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", "kuchbhi");
				setResult(RESULT_OK, returnIntent);
				finish();
			} else {
				MyApp.popMessage("Alert!", "Please select  your revision strategy.", AddOwnActivity.this);
			}
		}
	}

}
