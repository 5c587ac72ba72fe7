/*
 * Renders one row of a file list: a type icon, a name, a size or child-count label, and a checkbox
 * whose state picks the expanded or collapsed background. Callers build the row, then call
 * SetParameters to fill it and record the path, type and thumbnail folder. updateThumbImage can
 * follow to swap the icon for a cached PNG whose file name comes from getPathHash.
 */
package com.lanvilia.dmfa.filemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;

import java.io.File;

public class FilesLayout extends LinearLayout {

    /**
     * Public so click handlers can read which path and kind the row shows; both are set only by
     * SetParameters.
     */
    public String absolutePath;
    public boolean isDirectory = false;

    private Context contx;
    private FileTypes fType;

    private String thumbPath;

    private ImageView fileTypeImage;
    private TextView nameLabel;
    private TextView sizeLabel;
    public CheckBox checkBox;
    public View rootView;


    public FilesLayout(Context context) {
        this(context, null);
    }

    public FilesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        contx = context;
        // Inflates the row layout into this view, so the lookups below find their children and
        // rootView's parent is this FilesLayout.
        inflate(context, R.layout.my_files_layout, this);

        nameLabel = (TextView)findViewById(R.id.names);
        sizeLabel = (TextView)findViewById(R.id.size);
        fileTypeImage = (ImageView)findViewById(R.id.type);
        checkBox = (CheckBox)findViewById(R.id.item_checkBox);
        rootView = findViewById(R.id.root);
    }

    /**
     * Changes only the background; the size label and checkbox keep their current visibility.
     */
    public void SetCollapsed(){
        rootView.setBackgroundResource(R.drawable.bk_color_half);
    }

    public void SetExpanded(){
        sizeLabel.setVisibility(View.VISIBLE);
        checkBox.setVisibility(View.VISIBLE);
        rootView.setBackgroundResource(R.drawable.bk_color_full);
    }

    @SuppressLint("NewApi")
    public void SetParameters(String name, float size, FileTypes _fType, boolean _isDirectory, String _absolutePath, Integer _childCount, String _thumbPath){
        absolutePath = _absolutePath;
        isDirectory = _isDirectory;
        fType = _fType;
        thumbPath = _thumbPath;

        String newSize;


        if(isDirectory){
            // Directories always start unchecked and so end collapsed; a file row keeps whatever
            // checked state its checkbox already has.
            checkBox.setChecked(false);
            sizeLabel.setVisibility(VISIBLE);
            newSize = _childCount +" "+ getResources().getString(R.string.menu_files_items);
            sizeLabel.setText(newSize);
            name += "/";
        }else{
            String outStr = "B";

            // Each step divides by 1024 only when the value is strictly above it, so 1024 bytes
            // stays "1024.0B". For 1536000 bytes: 1500 KB, then about 1.46 MB, truncated to
            // "1.4MB". Anything past the GB step stays in GB.
            if (size > 1024){
                size /= 1024;
                outStr = "KB";
            }
            if (size > 1024){
                size /= 1024;
                outStr = "MB";
            }
            if (size > 1024){
                size /= 1024;
                outStr = "GB";
            }

            // truncate to one decimal place
            newSize = (int)(size * 10) / 10.0f + outStr;

            sizeLabel.setText(newSize);
            sizeLabel.setVisibility(VISIBLE);
        }
        nameLabel.setText(name);

        // A type with no branch here keeps the icon from the inflated layout.
        if(fType == FileTypes.apk){
            fileTypeImage.setImageResource(R.drawable.file_ico4);
        }else if(fType == FileTypes.music){
            fileTypeImage.setImageResource(R.drawable.file_ico_music);
        }else if(fType == FileTypes.video){
            fileTypeImage.setImageResource(R.drawable.file_ico_video);
        }else if(fType == FileTypes.image){
            fileTypeImage.setImageResource(R.drawable.file_ico_imagme);
        }else if(fType == FileTypes.zip){
            fileTypeImage.setImageResource(R.drawable.file_ico1);
        }else if(fType == FileTypes.other){
            fileTypeImage.setImageResource(R.drawable.file_ico_default);
        }else if(fType == FileTypes.folder){
            fileTypeImage.setImageResource(R.drawable.file_ico_folder);
        }

        if(checkBox.isChecked()){
            SetExpanded();
        }else{
            SetCollapsed();
        }
    }

    /**
     * The name is type name, path hash code, type name. A null path gives one fixed name per type,
     * so all path-less entries of a type share it. Different paths can share a hash code and so a
     * name.
     */
    public static String getPathHash(String absPath, FileTypes _fType){
        String hashed = "";

        hashed = _fType.name() + "123456789" + _fType.name();
        if(absPath != null)
            hashed = _fType.name() + absPath.hashCode() + _fType.name();

        return hashed;
    }

    public void updateThumbImage(){
        // Reads the fields set by SetParameters, so it must run after it; without a matching PNG
        // the icon stays unchanged.
        File thumb = new File(thumbPath, getPathHash(absolutePath, fType) + ".png");
        if(thumb.exists()){
            fileTypeImage.setImageBitmap(BitmapFactory.decodeFile(thumb.getAbsolutePath()));
        }
    }
}
