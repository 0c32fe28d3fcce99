// Stand-in for the Umeng community SDK's location picker dialog: lists the places it is given;
// the place tapped goes to the data listener and the dialog closes.
package com.umeng.comm.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.umeng.comm.core.beans.LocationItem;
import com.umeng.comm.core.listeners.Listeners.DialogDataListener;

import java.util.ArrayList;
import java.util.List;

public class LocationPickerDlg extends Dialog {

    private final ArrayAdapter<String> adapter;
    private List<LocationItem> items = new ArrayList<LocationItem>();
    private DialogDataListener<LocationItem> dataListener;

    public LocationPickerDlg(Context context, int theme) {
        super(context, theme);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dataListener != null) {
                    dataListener.onComplete(items.get(position));
                }
                dismiss();
            }
        });
        setContentView(list);
    }

    public void setupMyLocation(Location location, List<LocationItem> items) {
        this.items = items;
        adapter.clear();
        for (LocationItem item : items) {
            adapter.add(item.description);
        }
    }

    public void setDataListener(DialogDataListener<LocationItem> listener) {
        dataListener = listener;
    }
}
