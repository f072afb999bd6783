/*
 * Shows one tutorial page whose text view gets HTML-styled text, with the opening words in a set
 * colour and a line break before the last phrase.
 */
package com.garlavio.v2.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garlavio.v2.R;

public class TutorialFour extends Fragment{

	private TextView text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_tutorial_four, container, false);
		text = v.findViewById(R.id.text);

		// fromHtml turns the font tag into a colour span and the br tag into a line break.
		text.setText(Html.fromHtml("<font color='#000000'>I will</font> Track you, Remind you &<br>Motivate you!"));
		
		return v;
	}

}
