/*
 * Lets the user type a search term or pick a past one, and returns it to the caller as the
 * "searchTerms" extra with RESULT_OK. Past terms live in the "searchhistory" SharedPreferences as
 * one string under "history", newest first, joined by the "fgx" separator. init splits that string
 * into the list, and saveSearchHistory puts each new typed term at the front. A footer button
 * clears both the stored history and the list.
 */
package com.elnerel.bluebox.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.util.AppUtil;

/**
 *
 * 重新设计的搜索界面
 */
public class NewSearchAty extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private ListView listView;
    private Button searchBUtton;
    private EditText editText;
    private ImageView backImage;
    SharedPreferences searchhistory;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_new_search_aty);
        findViews();
        setListener();
        init();
    }
    //查找组件
    void findViews(){
        editText=(EditText)findViewById(R.id.editText);
        searchBUtton=(Button)findViewById(R.id.search_button);
        backImage=(ImageView)findViewById(R.id.backImageView);
        listView=(ListView)findViewById(R.id.listView);
    }
    //设置监听
    void setListener(){
        searchBUtton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }
    //填充数据
    void init(){

        searchhistory=getSharedPreferences("searchhistory",MODE_PRIVATE);
        // With no stored history no adapter is set, so only the footer shows.
        String history=searchhistory.getString("history",null);
        if(history!=null) {
            String[] array = history.split("fgx");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, array);
            listView.setAdapter(adapter);
        }
        LinearLayout linearLayout=new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        AppUtil.getWindowWidth(context);
        linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));

        Button clear=new Button(context);
        clear.setText("清空历史");
        clear.setPadding(10,10,10,10);
        clear.setMinHeight(0);
        clear.setMinimumHeight(0);
        clear.setBackgroundResource(R.drawable.button_hollow_xgreen);
        clear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear() removes every key in this preferences file, not only "history", and
                // apply() writes in the background; the null adapter empties the visible rows.
                searchhistory.edit().clear().apply();
                listView.setAdapter(null);
            }
        });
        linearLayout.addView(clear);
        listView.addFooterView(linearLayout);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_button:
                editText.clearFocus();
                String searchTerms=editText.getText().toString().trim();
                // Empty or whitespace-only input keeps the screen open and saves nothing.
                if(!TextUtils.isEmpty(searchTerms)){
                    saveSearchHistory(searchTerms);
                    Intent intent=new Intent();
                    intent.putExtra("searchTerms",searchTerms);
                    setResult(RESULT_OK,intent);
                    finish();
                }
                break;
            case R.id.backImageView:
                editText.clearFocus();
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
    /**
     * 保存搜索记录
     * */
    void saveSearchHistory(String searchString){
        // Example: with history "bfgxa", saving "c" stores "cfgxbfgxa"; saving "a" finds a match
        // and writes nothing.
        String history=searchhistory.getString("history",null);
        if(!TextUtils.isEmpty(history)){
            boolean found=false;
            String[] array=history.split("fgx");
            for(int i=0;i<array.length;i++){
                if(searchString.equals(array[i])){
                    found=true;
                    break;
                }
            }
           // With 15 or more entries, the oldest one is cut at the last separator before the new
           // term is prepended, which keeps 15 entries; the trimmed string is written only when
           // the term is new.
           if(array.length>=15){
               int index=history.lastIndexOf("fgx");
               history=history.substring(0,index);
           }
            if(!found){
                searchhistory.edit().putString("history",searchString+"fgx"+history).apply();
            }
        }else{
            // The first term is stored alone, with no separator.
            searchhistory.edit().putString("history",searchString).apply();
        }
    }

    /**
     * 历史列表，点击处理
     * */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item=listView.getAdapter().getItem(position);
        editText.clearFocus();

        // 底部清空按钮所在行没有数据项
        if(item!=null){
            String searchTerms=item.toString();
            // A picked term is returned the same way as a typed one, but it is not saved to
            // history again.
            if(position<=listView.getAdapter().getCount()-1) {
                Intent intent = new Intent();
                intent.putExtra("searchTerms", searchTerms);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }
}
