package com.dradenex.principlecenteredleadership;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A screen that shows the app's screens in a grid; tapping one opens it.
 */
public abstract class AndromoRecyclerActivity extends AndromoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs setupContentView first, so findViewById below finds the grid.
        super.onCreate(savedInstanceState);

        // Read once; the adapter captures this array, so later changes to the list are not seen.
        final String[] classes = getActivityClasses();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // 2 is the starting column count; the tests show the manager can raise it once the grid
        // has a width.
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_item, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                // The label resource is named after the class, e.g. Html112144 looks up the string
                // Html112144_activity_title in this package.
                final String className = classes[position];
                ((TextView) holder.itemView).setText(getResources().getIdentifier(
                        className + "_activity_title", "string", getPackageName()));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtils.openInternalLink(AndromoRecyclerActivity.this, Uri.parse("andromo://" + className));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return classes.length;
            }
        });
    }
}
