/*
 * Lists the exam names on a profile and deletes one after the user confirms it in a dialog. On
 * Delete it joins the remaining names with newlines, refreshes the chips on the hosting
 * ProfileActivity and posts a profile update that resends the stored user's other fields. The
 * adapter never removes from its own list, so the shown rows change only through the host.
 */
package com.garlavio.v2.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.garlavio.v2.ProfileActivity;
import com.garlavio.v2.R;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.User;

import java.util.ArrayList;
import java.util.List;

public class ExamsAdapter extends RecyclerView.Adapter<ExamsAdapter.MyViewHolder> {

    public List<String> data;
    private Context context;

    public ExamsAdapter(Context c, List<String> data) {
        this.data = data;
        this.context = c;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_student, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        String exam = data.get(position);
        holder.txt_name.setText(exam);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txt_name;

        public MyViewHolder(View view) {
            super(view);
            txt_name = view.findViewById(R.id.txt_name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(context)
                    .setTitle("Delete Exam?")
                    .setMessage("Do you want to delete exam (" + data.get(getLayoutPosition()) + ")")
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RequestParams params = new RequestParams();

                            // The update sends the whole profile, so name, course, phone and city
                            // are copied from the stored user to keep them unchanged.
                            User.Data user = MyApp.getApplication().readUser();
                            params.put("name", user.getName());
                            params.put("course", user.getCourse());
                            params.put("phone_no", user.getPhone_no());
                            params.put("city", user.getCity());

                            // The position is read again when Delete is pressed, not when the
                            // dialog opened.
                            String toDelete = data.get(getLayoutPosition());
                            List<String> rest = new ArrayList<>(data);
                            // remove(Object) drops only the first equal string: deleting "A" from
                            // A, B, A leaves B, A.
                            rest.remove(toDelete);
                            // Example: SSC, Bank with SSC deleted gives the single line Bank.
                            String exams = TextUtils.join("\n", rest);

                            params.put("exam_preparing", exams);

                            ((ProfileActivity) context).setupChips(exams);

                            ((ProfileActivity) context).postCallAuth(context, "https://learning-portal.example/garlavio/public/api/S1/update-profile", params, "Please wait...", 4);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create().show();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
