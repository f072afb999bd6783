/*
 * Shows one tutorial page: onCreateView inflates its layout and sets its TextView from an HTML
 * string.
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

public class TutorialThree extends Fragment
{
    private TextView text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_tutorial_three, container, false);

        text = view.findViewById(R.id.text);
        // The font tag wraps the text before and after "1 MILLION" in black; that phrase sits
        // outside both tags, so it keeps the TextView's own color and stands out.
        text.setText(Html.fromHtml("<font color='#000000'>I am meticulously programmed after understanding behaviour of more than </font>1 MILLION <font color='#000000'>students. Isn't it Amazing!</font>"));

        return view;
    }


}
