/*
 * View holder for a header row: the paste, how-to and download buttons and the URL input are
 * looked up once here, so an adapter can reach them without repeated searches.
 */
package com.dorrefen.fastsaver.model;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.fastsaver.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class ItemHeaderHolder extends RecyclerView.ViewHolder {

    public TextView homeTv;
    public Button btn_paste,showHowToBtn,downloadBtn;
    public MaterialEditText inputUrl;

    public ItemHeaderHolder(@NonNull View itemView) {
        super(itemView);
        // Each lookup yields null when the inflated row lacks that id.
        btn_paste = itemView.findViewById(R.id.btn_paste);
        showHowToBtn= itemView.findViewById(R.id.btn_howto);
        downloadBtn = itemView.findViewById(R.id.btn_download);
        inputUrl = itemView.findViewById(R.id.input_url);
    }
}
