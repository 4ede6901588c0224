/*
 * Lets the user pick a floor between two bounds passed in the launching intent, either by tapping
 * a grid cell or by typing a number, and returns it to the caller. onLoadEnd reads the bounds and
 * builds the floor list, initViews wires the text box and confirm button, and initGridView hands
 * the list to the adapter, so onLoadEnd must run before initGridView. The grid and the text box
 * clear each other, and on confirm the typed text wins over the grid choice. The value is
 * range-checked before it is returned with result code 203.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.albetec.travel.R;
import com.albetec.travel.adapter.FloorAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.model.adapter.SelectFloor;

import java.util.ArrayList;
import java.util.List;

public class SelectFloorActivity extends BaseActivity implements View.OnClickListener{

    private GridView gridView;
    private FloorAdapter adapter;
    private int maxFloor;
    private int minFloor;
    private List<SelectFloor> floors;
    private Button confirmButton;
    private EditText floorEdit;
    /**
     * Working value that onClick recomputes from the text box or the adapter before checking it,
     * so values written by the listeners do not reach the result on their own.
     */
    private int selectedFloor = 0;//选择的值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_floor);
        setTitleText("选择楼层");
        onLoadEnd();
        initViews();
        initGridView();
    }

    private void onLoadEnd(){
        // Both bounds default to 1 when missing, which gives a single-floor list.
        maxFloor = getIntent().getIntExtra("maxFloor",1);
        minFloor = getIntent().getIntExtra("minFloor",1);
        floors = new ArrayList<>();
        // Floor 0 is skipped, so a range of -2 to 2 yields -2, -1, 1 and 2, each labelled with its
        // number followed by 楼.
        for(int i = minFloor; i <= maxFloor;i++){
            if(i != 0){
                floors.add(new SelectFloor(i,i + "楼"));
            }
        }
    }

    private void initGridView() {
        gridView = (GridView) findViewById(R.id.grid_view);
        adapter = new FloorAdapter(this);
        adapter.setFloors(floors);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.setSelectedPosition(i);
                selectedFloor = i;
                // Clearing the text box fires afterTextChanged with empty text, which its guard
                // ignores, so the grid selection made above stays.
                floorEdit.setText("");
            }
        });
    }

    private void initViews() {
        confirmButton = (Button) findViewById(R.id.btn_sure);
        floorEdit = (EditText) findViewById(R.id.edit_floor);
        floorEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    if(s != null && !TextUtils.isEmpty(s.toString())){
                        // Typing clears the grid selection before parsing, so text such as "-"
                        // that fails to parse leaves no cell selected and selectedFloor unchanged.
                        adapter.setSelectedPosition(-1);
                        selectedFloor = Integer.parseInt(s.toString());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_sure){
            // Non-empty text takes priority over the grid; text that is not an integer becomes 0
            // and is reported as a missing floor.
            if(!TextUtils.isEmpty(floorEdit.getText().toString())){
                try{
                    selectedFloor = Integer.parseInt(floorEdit.getText().toString());
                }catch (NumberFormatException e){
                    selectedFloor = 0;
                }
            }else{
                if(adapter.getSelectedFloor() != null){
                    selectedFloor = adapter.getSelectedFloor().getFloor();
                }else{
                    selectedFloor = 0;
                }
            }
            // 0 means nothing was chosen, the typed text is not a whole number, or a floor that the
            // list never offers.
            if(selectedFloor == 0){
                showBottomDialog(null).setContent("不存在的楼层").show();
            }else if(maxFloor < selectedFloor ){
                showBottomDialog(null).setContent("超出该景点最高楼层数").show();
            }else if(minFloor > selectedFloor){
                showBottomDialog(null).setContent("超出该景点最低楼层数").show();
            }else{
                Intent intent = new Intent();
                intent.putExtra("FLOOR",selectedFloor);
                setResult(203,intent);
                finish();
            }
        }
    }
}
