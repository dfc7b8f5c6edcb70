/*
 * Runs a points calculator screen whose layout, field order, decimal separator and extra fields
 * depend on the locale string in R.string.support_locale. Input comes from on-screen digit,
 * separator, backspace, next and previous buttons and from a restricted hardware key listener, all
 * acting on whichever field has focus. Digit, backspace and key events end in calculatorPV2. That
 * method parses each field through getDoubleValue, which may trim or clamp the text in place,
 * saves the resulting text to a private SharedPreferences file, scales by serving size over
 * reference amount for en-GB and en-AU, and shows what PointCalcuManager.getPoints returns.
 * onCreate restores the saved text through loadPrevData, so entries survive leaving and reopening
 * the screen.
 */
package ww.com.calculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import ww.com.food.Food;
import ww.com.pv2.PointCalcuManager;

public class FoodCalculator extends Activity {
	/**
	 * ARGB colour strings handed to Color.parseColor: mDefaultColor is the resting background of
	 * an input field, and mHighlight marks the field that currently takes key presses (and, for
	 * the per amount, its spinner as well).
	 */
	private static final String mDefaultColor = "#fff5f9fa";
	private static final String mHighlight = "#ffcae7f6";
	/**
	 * Rule text read from R.string.PV2_RULE in onCreate and passed with every Food to
	 * PointCalcuManager.getPoints; being static, it is shared by all instances and reloaded on
	 * each onCreate.
	 */
	private static String mPV2Rules;
	private static final String mPointValueColor = "#ff00529b";
	/**
	 * Menu item ids; the offsets from Menu.FIRST keep them distinct, and onOptionsItemSelected
	 * switches on them.
	 */
	private static final int MENU_ABOUT = Menu.FIRST + 1;
	private static final int MENU_MOBILE = Menu.FIRST + 2;
	private EditText mFatView;
	private EditText mCarbView;
	private EditText mFiberView;
	private EditText mProteinView;
	private EditText mPerView;
	/**
	 * Per amount and serving size only take part in the calculation for en-GB and en-AU, where the
	 * nutrient values are scaled by serving size divided by per amount.
	 */
	private EditText mServingSizeView;
	private TextView mServingLabelView;
	/**
	 * Looked up only for the en-GB and en-AU layouts, so every use of the spinner sits behind an
	 * isUKCalcualtor or isAUCalcualtor check.
	 */
	private Spinner mPerSpiner;
	/**
	 * Table rows behind the fields. A row's background drawable carries its highlight: a top,
	 * middle or bottom piece, with a long_ variant in landscape, in an _on or _off state. Which
	 * piece a row gets depends on its position in that locale's layout.
	 */
	private TableRow mtrFat;
	private TableRow mtrCarb;
	private TableRow mtrProtein;
	private TableRow mtrFiber;
	private TableRow mServingSizeRow,	mPerRow;
	private Button btnExercise;
	/**
	 * Last selected spinner position; 1 switches the serving label to millilitres, and any other
	 * value to grams.
	 */
	private int m_pos = 0;
	/**
	 * Characters the hardware key listeners accept: the ten digits plus the locale's decimal
	 * separator, which is a comma for fr-CA and a point for the rest.
	 */
	private static final char[] ENGLISH_NUMBER = { '1','2','3','4','5','6','7','8','9','0', '.' };
	private static final char[] FRENCH_NUMBER = { '1','2','3','4','5','6','7','8','9','0', ',' };
	/**
	 * Opened in onCreate and read by getPreferencesValue; being static, it holds the handle from
	 * the most recent onCreate. Writes go through setSharedPreferences, which opens the same file
	 * name again.
	 */
	private static SharedPreferences settings;
	
	/**
	 * Base-context resources. Every isXXCalcualtor check reads support_locale through this field,
	 * so it has to be assigned before any of those checks runs.
	 */
	Resources resources;

	/**
	 * Steps run in a set order. resources and settings come first because the locale checks and
	 * loadPrevData use them. Then come the locale layout, the view lookups, the restore of saved
	 * text, the listeners, and a first calculation so the points line matches the restored values.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getBaseContext().getResources();
		// Same file name that setSharedPreferences writes to, built from the locale and build
		// strings.
		settings = getSharedPreferences(getSharePreferencesFileName(), MODE_PRIVATE);

		// At most one of the four locale blocks matches, since each compares the same string with
		// different values. The en-GB and en-AU layouts add the per-amount spinner, whose entries
		// come from R.array.per_array.
		if (isUKCalcualtor()) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.landscapefoodcalcu_en_gb);
			}else{
				setContentView(R.layout.foodcalcu_en_gb);
			}

			mPerSpiner = (Spinner) findViewById(R.id.spinner_per);
		
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					this, R.array.per_array,android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			mPerSpiner.setAdapter(adapter);
			// The listener changes the unit shown in the serving label when the spinner selection
			// changes.
			mPerSpiner.setOnItemSelectedListener(new MyOnItemSelectedListener());

			TextView mPointValueView = (TextView) findViewById(R.id.points_value);

			mPointValueView.setTextColor(Color.parseColor(mPointValueColor));
			mPointValueView.setPadding(0, 0, 0, 20);
		}
		
		// en-AU gets the same spinner set-up as en-GB but keeps the default colour and padding of
		// the points line.
		if (isAUCalcualtor()) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.landscapefoodcalcu_en_au);
			}else{
				setContentView(R.layout.foodcalcu_en_au);
			}

			mPerSpiner = (Spinner) findViewById(R.id.spinner_per);

			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					this, R.array.per_array,android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mPerSpiner.setAdapter(adapter);
			mPerSpiner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		}

		// en-US and en-CA have no spinner; they only set the bottom padding of the points line.
		if (isUSCalcualtor()) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.landscapefoodcalcu);
			}else{
				setContentView(R.layout.foodcalcu);
			}
			TextView tvPointV = (TextView) findViewById(R.id.points_value);
			tvPointV.setPadding(0, 0, 0, 30);
		}

		if (isCACalcualtor()){
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.landscapefoodcalcu_en_ca);
			}else{
				setContentView(R.layout.foodcalcu_en_ca);
			}

			TextView tvPointV = (TextView) findViewById(R.id.points_value);
			tvPointV.setPadding(0, 0, 0, 35);
		}

		mPV2Rules = resources.getText(R.string.PV2_RULE)
				.toString();	
		mFatView = (EditText) findViewById(R.id.fat_value);
		mCarbView = (EditText) findViewById(R.id.Carbohydrate_edit);
		mProteinView = (EditText) findViewById(R.id.protein_value);
		mFiberView = (EditText) findViewById(R.id.fiber_value);

		mPerView = (EditText) findViewById(R.id.per_value);	
		mServingLabelView = (TextView) findViewById(R.id.serving_lbl);
		mServingSizeView = (EditText) findViewById(R.id.serving_size_value);

		// Restoring happens only after all six fields are looked up, because loadPrevData compares
		// its argument with mPerView and mServingSizeView to decide whether to default it to 100.
		loadPrevData(mFatView, "KEY_FOOD_FAT");
		loadPrevData(mCarbView, "KEY_FOOD_CARB");
		loadPrevData(mProteinView, "KEY_FOOD_PROTEIN");
		loadPrevData(mFiberView, "KEY_FOOD_FIBER");
		loadPrevData(mPerView, "KEY_FOOD_PER");
		loadPrevData(mServingSizeView, "KEY_FOOD_SERVING");

		mtrFat = (TableRow) findViewById(R.id.fat_row);
		mtrCarb = (TableRow) findViewById(R.id.carb_row);
		mtrProtein = (TableRow) findViewById(R.id.protein_row);
		mtrFiber = (TableRow) findViewById(R.id.fiber_row);
		mPerRow = (TableRow) findViewById(R.id.per_row);
		mServingSizeRow = (TableRow) findViewById(R.id.serving_size_row);

		// TYPE_NULL keeps the soft keyboard from opening for these fields, which leaves the
		// on-screen pad and hardware keys as the ways to type.
		mFatView.setInputType(InputType.TYPE_NULL);
		mCarbView.setInputType(InputType.TYPE_NULL);
		mProteinView.setInputType(InputType.TYPE_NULL);
		mFiberView.setInputType(InputType.TYPE_NULL);
		mPerView.setInputType(InputType.TYPE_NULL);
		mServingSizeView.setInputType(InputType.TYPE_NULL);

		// Puts focus and highlight on the first field of the locale's cycle. It has to run after
		// the rows are looked up, because it sets their drawables.
		setDefaultPosition();

		// Touch and focus handlers first clear every highlight and then mark this field and its
		// row. Returning false lets the touch go on to the EditText's own handling, so a tap still
		// moves focus into the field.
		mFatView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				resetDefaultColor();
				mFatView.setBackgroundColor(Color.parseColor(mHighlight));
				setHighLightFatRow();
				return false;
			}
		});
		// hasFocus is not checked, so this runs on losing focus as well as on gaining it, and in
		// both cases it draws this field as highlighted.
		mFatView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				resetDefaultColor();
				mFatView.setBackgroundColor(Color.parseColor(mHighlight));
				setHighLightFatRow();
			}
		});
		// setKeyListener takes the field's input type from this method, so returning TYPE_NULL
		// keeps the setInputType(TYPE_NULL) made above in force.
		mFatView.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_NULL;
			}
			@Override
			protected char[] getAcceptedChars() {
				// Evaluated on each call, so the accepted separator follows the locale check: a
				// comma for fr-CA and a point for the others.
				return  isFRCACalcualtor()? FRENCH_NUMBER :ENGLISH_NUMBER;
			}
		});
		// Carbohydrate field wiring, the same pattern as for fat: highlight on touch or focus
		// change, and hardware keys limited to digits and the separator.
		mCarbView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				resetDefaultColor();
				mCarbView.setBackgroundColor(Color.parseColor(mHighlight));
				setHighLightCarbRow();
				return false;
			}
		});
		mCarbView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				resetDefaultColor();
				mCarbView.setBackgroundColor(Color.parseColor(mHighlight));
				setHighLightCarbRow();
			}
		});
		mCarbView.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_NULL;
			}
			@Override
			protected char[] getAcceptedChars() {
				return isFRCACalcualtor()? FRENCH_NUMBER :ENGLISH_NUMBER;
			}
		});
		// Protein field wiring, the same pattern; only the row piece chosen by
		// setHighLightProteinRow differs between locales.
		mProteinView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				resetDefaultColor();
				mProteinView.setBackgroundColor(Color.parseColor(mHighlight));
				setHighLightProteinRow();
				return false;
			}
		});
		mProteinView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				resetDefaultColor();
				mProteinView.setBackgroundColor(Color.parseColor(mHighlight));
				setHighLightProteinRow();
			}
		});
		mProteinView.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_NULL;
			}
			@Override
			protected char[] getAcceptedChars() {
				return isFRCACalcualtor()? FRENCH_NUMBER :ENGLISH_NUMBER;
			}
		});
		// Fiber field wiring, the same pattern as the other nutrient fields.
		mFiberView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				resetDefaultColor();
				mFiberView.setBackgroundColor(Color.parseColor(mHighlight));
				setHighLightFiberRow();
				return false;
			}
		});
		mFiberView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				resetDefaultColor();
				mFiberView.setBackgroundColor(Color.parseColor(mHighlight));
				setHighLightFiberRow();
			}
		});
		mFiberView.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_NULL;
			}
			@Override
			protected char[] getAcceptedChars() {
				return isFRCACalcualtor()? FRENCH_NUMBER :ENGLISH_NUMBER;
			}
		});
		mPerView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				resetDefaultColor();
				mPerView.setBackgroundColor(Color.parseColor(mHighlight));
				// Only en-GB and en-AU have the spinner; there it is lit together with the per
				// field because both sit in the per row.
				if(isAUCalcualtor() || isUKCalcualtor()){
					mPerSpiner.setBackgroundColor( Color.parseColor(mHighlight));
				}
				setHighLightPerRow();				
				return false;
			}
		});
		mPerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				resetDefaultColor();
				mPerView.setBackgroundColor(Color.parseColor(mHighlight));
				if(isAUCalcualtor() || isUKCalcualtor()){
					mPerSpiner.setBackgroundColor( Color.parseColor(mHighlight));
				}
				setHighLightPerRow();	
			}
		});
		mPerView.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_NULL;
			}
			@Override
			protected char[] getAcceptedChars() {
				return isFRCACalcualtor()? FRENCH_NUMBER :ENGLISH_NUMBER;
			}
		});
		// Serving size field wiring; its row highlight only does something for en-GB and en-AU.
		mServingSizeView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				resetDefaultColor();
				mServingSizeView.setBackgroundColor(Color.parseColor(mHighlight));
				setHighLightServingSizeRow();
				return false;
			}
		});
		mServingSizeView
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View view, boolean hasFocus) {
						resetDefaultColor();
						mServingSizeView.setBackgroundColor(Color.parseColor(mHighlight));
						setHighLightServingSizeRow();
					}
				});

		mServingSizeView.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_NULL;
			}
			@Override
			protected char[] getAcceptedChars() {
				return isFRCACalcualtor()? FRENCH_NUMBER :ENGLISH_NUMBER;
			}
		});
		
		mFatView.setOnKeyListener(new View.OnKeyListener() {
            // Runs before the field's own key handling and returns false, so the key still reaches
            // the NumberKeyListener. getAction() >= 0 holds for down, up and multiple actions.
            // calculatorPV2 runs on both the down and the up event, so the up pass sees the
            // character the down event inserted.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	if(event.getAction() >= 0){         		
            		resetDefaultColor();
            		mFatView.setBackgroundColor( Color.parseColor(mHighlight));
    				setHighLightFatRow();            	
            	}        	
                calculatorPV2();
                return false;
            }
        });
		
		// Carbohydrate key handler, identical in shape to the fat one.
		mCarbView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	if(event.getAction() >= 0){         		
            		resetDefaultColor();
            		mCarbView.setBackgroundColor( Color.parseColor(mHighlight));
    				setHighLightCarbRow();           	
            	}        	
                calculatorPV2();
                return false;
            }
        });
		
		// Protein key handler, identical in shape to the fat one.
		mProteinView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	if(event.getAction() >= 0){         		
            		resetDefaultColor();
            		mProteinView.setBackgroundColor( Color.parseColor(mHighlight));
    				setHighLightProteinRow();       	
            	}        	
                calculatorPV2();
                return false;
            }
        });
		
		// Unlike the fat, carbohydrate and protein handlers, this one redraws the highlight only
		// on a key press or on the release of the down arrow key; the recalculation still runs for
		// every key event.
		mFiberView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	if(event.getAction() == KeyEvent.ACTION_DOWN || (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)){         		
            		resetDefaultColor();
            		mFiberView.setBackgroundColor( Color.parseColor(mHighlight));
    				setHighLightFiberRow();            	
            	}        	
                calculatorPV2();
                return false;
            }
        });		
		
		// Per field key handler. It uses the narrower action test and also lights the spinner for
		// en-GB and en-AU.
		mPerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	if(event.getAction() == KeyEvent.ACTION_DOWN || (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)){         		
            		resetDefaultColor();
            		mPerView.setBackgroundColor( Color.parseColor(mHighlight));
            		if(isAUCalcualtor() || isUKCalcualtor()){
    					mPerSpiner.setBackgroundColor( Color.parseColor(mHighlight));
    				}
    				setHighLightPerRow();            	
            	}        	
                calculatorPV2();
                return false;
            }
        });
		
		// Serving size key handler with the same narrower action test.
		mServingSizeView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	if(event.getAction() == KeyEvent.ACTION_DOWN || (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)){         		
            		resetDefaultColor();
            		mServingSizeView.setBackgroundColor( Color.parseColor(mHighlight));
    				setHighLightServingSizeRow();            	
            	}        	
                calculatorPV2();
                return false;
            }
        });
				
		// goToExercise starts ActivityCalculator and finishes this screen.
		btnExercise = (Button) findViewById(R.id.btnExercise);
		btnExercise.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goToExercise();
			}
		});
		
		// Next moves focus forward through the locale's field order; see movePosition.
		Button btnNext = (Button) findViewById(R.id.btnnext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				movePosition();
			}
		});
		
		// Each digit button appends through onClickCustomizeKey, which checks the focused field's
		// limit. It then recalculates, so the points line and the saved preferences follow the new
		// text.
		Button btnSeven = (Button) findViewById(R.id.btn7);
		btnSeven.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickCustomizeKey("7");
				calculatorPV2();				
			}
		});
		Button btnEight = (Button) findViewById(R.id.btn8);
		btnEight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickCustomizeKey("8");
				calculatorPV2();				
			}
		});
		Button btnNine = (Button) findViewById(R.id.btn9);
		btnNine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickCustomizeKey("9");
				calculatorPV2();				
			}
		});
		Button btnFour = (Button) findViewById(R.id.btn4);
		btnFour.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickCustomizeKey("4");
				calculatorPV2();				
			}
		});
		Button btnFive = (Button) findViewById(R.id.btn5);
		btnFive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickCustomizeKey("5");
				calculatorPV2();				
			}
		});
		Button btnSix = (Button) findViewById(R.id.btn6);
		btnSix.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickCustomizeKey("6");
				calculatorPV2();				
			}
		});
		Button btnOne = (Button) findViewById(R.id.btn1);
		btnOne.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickCustomizeKey("1");
				calculatorPV2();				
			}
		});
		Button btnTwo = (Button) findViewById(R.id.btn2);
		btnTwo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickCustomizeKey("2");
				calculatorPV2();				
			}
		});
		Button btnThree = (Button) findViewById(R.id.btn3);
		btnThree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickCustomizeKey("3");
				calculatorPV2();				
			}
		});
		Button btnzero = (Button) findViewById(R.id.btnzero);
		btnzero.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickCustomizeKey("0");
				calculatorPV2();				
			}
		});
		// For fr-CA the separator key is relabelled as a comma. This matches FRENCH_NUMBER and the
		// comma handling in appendValue and getDoubleValue.
		Button btnDot = (Button) findViewById(R.id.btndot);
		if(isFRCACalcualtor()){
			btnDot.setText(",");			
		}
		btnDot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickCustomizeDotKey();
			}
		});
		// Backspace drops the last character of the focused field, rewriting the field through
		// setText and append, and then recalculates. An empty field is left as it is.
		Button btnX = (Button) findViewById(R.id.btnx);
		btnX.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String retValue;
				if(mCarbView.isFocused()){
					retValue = mCarbView.getText().toString();
					if (retValue.length() > 0){
						retValue= retValue.substring(0, retValue.length()- 1); 
						mCarbView.setText("");
						mCarbView.append(retValue);
					}
				}
				if(mFiberView.isFocused()){
					retValue = mFiberView.getText().toString();
					if (retValue.length() > 0){
						retValue= retValue.substring(0, retValue.length()- 1); 
						mFiberView.setText("");
						mFiberView.append(retValue);
					}
				}
				if(mFatView.isFocused()){
					retValue = mFatView.getText().toString();
					if (retValue.length() > 0){
						retValue= retValue.substring(0, retValue.length()- 1); 
						mFatView.setText("");
						mFatView.append(retValue);
					}
				}		
				if(mProteinView.isFocused()){
					retValue = mProteinView.getText().toString();
					if (retValue.length() > 0){
						retValue= retValue.substring(0, retValue.length()- 1); 
						mProteinView.setText("");
						mProteinView.append(retValue);
					}
				}
				if(mPerView.isFocused()){
					retValue = mPerView.getText().toString();
					if (retValue.length() > 0){
						retValue= retValue.substring(0, retValue.length()- 1); 
						mPerView.setText("");
						mPerView.append(retValue);
					}
				}
				if(mServingSizeView.isFocused()){
					retValue = mServingSizeView.getText().toString();
					if (retValue.length() > 0){
						retValue= retValue.substring(0, retValue.length()- 1); 
						mServingSizeView.setText("");
						mServingSizeView.append(retValue);
					}
				}
			
				calculatorPV2();				
			}
		});
		
		// Previous moves focus backward through the same order; see moveUp.
		Button btnPre = (Button) findViewById(R.id.btnprev);
		btnPre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveUp();
			}
		});
		
		// Saved values are cleared first and the fields second. clearFieldValue ends in
		// calculatorPV2, which saves the current text again, so for en-GB and en-AU the per and
		// serving keys end up holding the reset value of 100.
		Button btnClear = (Button) findViewById(R.id.btnclean);
		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearFoodData();
				clearFieldValue();			
			}
		});
		
		// Initial calculation from the restored text, so the points line is filled before any
		// input.
		calculatorPV2();
	}
	
	/**
	 * Stores FOOD under KEY_FROM, starts About and finishes this activity, so this screen is not
	 * left on the back stack.
	 */
	protected void gotoAbout(){
		setSharedPreferences("KEY_FROM","FOOD");	
		Intent intentAbout = new Intent(FoodCalculator.this, About.class);
		startActivity(intentAbout);
		FoodCalculator.this.finish();
	}
	
	/**
	 * Stores the field's text rather than a number, so a restore gives back exactly what was
	 * shown, including a trailing separator such as "12.".
	 */
	protected void saveFoodValue(EditText tv,String key){
		setSharedPreferences(key, tv.getText().toString());
	}
	
	/**
	 * Fills a field only while it is still empty. A stored non-empty value wins. With nothing
	 * stored, the per and serving fields of en-GB and en-AU start at "100", and every other field
	 * stays empty.
	 */
	protected void loadPrevData(EditText tv, String key){
		if(tv.getText().toString().equalsIgnoreCase("")){			
			String val = getPreferencesValue(key);
			if(!val.equalsIgnoreCase("")){
				tv.setText(val);				
			}else{
				if((isUKCalcualtor() || isAUCalcualtor()) && 
						(tv.equals(mPerView)  || tv.equals(mServingSizeView)) ){
					tv.setText("100");			
				}
			}	
		}
	}
	
	/**
	 * Parses a nutrient field for the points formula and may rewrite the field while doing so.
	 * Returns 0 for an empty field or a lone separator, and the parsed number otherwise. Text that
	 * does not parse loses its last character and is parsed again.
	 */
	protected double getDoubleValue(EditText tv) {
		
		// -1.0 is only a starting value. Each path through the try assigns a parsed number, and
		// the catch assigns the result of the retry.
		double returnValue = -1.0;
		String temp;
		
		try{
			temp = tv.getText().toString();			
			if (!temp.equalsIgnoreCase("")) {
				if(isFRCACalcualtor()){
					// Allows at most one digit after the separator: the test holds when two or
					// more characters follow it, and then one trailing character is dropped. For
					// example, "12,34" has its comma at index 2, its length is 5, and 2 < 3, so
					// the field becomes "12,3". A leading separator at index 0 is not trimmed, and
					// only one character goes per call.
					if ((temp.indexOf(",") > 0)	&& (temp.indexOf(",") < temp.length()-2)) {
							temp = temp.substring(0, temp.length() - 1);
							tv.setText("");
							tv.append(temp);						
					} 
					// A lone separator is rewritten as "0,", so the field shows a leading zero and
					// counts as 0.
					if(temp.equals(",")){
						temp = "0,";
						tv.setText("");
						tv.append(temp);
						returnValue = Double.valueOf(0);
					}else{
						// Double.valueOf only accepts a point, so the comma is swapped for parsing
						// only; the field keeps its comma.
						temp = temp.replace(",", ".");
						returnValue = Double.valueOf(temp);
					}
					// Values above 999.91 lose their last character. The comma is put back first
					// so the field keeps its locale form. For example, "1000" becomes "100" and
					// returns 100. Only one character is removed per call.
					if ((returnValue > 999.91)) {
						temp = temp.replace(".", ",");
						temp  = temp.substring(0, temp .length() - 1);
						tv.setText("");
						tv.append(temp);
						returnValue =  Double.valueOf(temp.replace(",", "."));
					}
				}else{
					// Same one-decimal rule for the point separator: "3.75" has its point at index
					// 1, and 1 < 2, so it becomes "3.7".
					if ((temp.indexOf(".") > 0)	&& (temp.indexOf(".") < temp.length()-2)) {
							temp = temp.substring(0, temp.length() - 1);
							tv.setText("");
							tv.append(temp);						
					} 
					if(temp.equals(".")){
						temp = "0.";
						tv.setText("");
						tv.append(temp);
						returnValue = Double.valueOf(0);
					}else{
						returnValue = Double.valueOf(temp);
					}
					// appendValue already refuses digits that would reach 999.91, so this cap
					// applies to text that arrived another way, such as hardware key input or a
					// restored preference.
					if ((returnValue > 999.91)) {
						temp = temp.substring(0, temp.length() - 1);
						tv.setText("");
						tv.append(temp);
						returnValue =  Double.valueOf(temp);
					}
				}
			}else{
				// An empty field counts as 0 and stays empty.
				returnValue = Double.valueOf(0);
			}
			
		}catch (Exception e ){
			// On a parse failure the last character is removed from the field and what is left is
			// parsed again, so a bad keystroke is undone and the points use the field as shown.
			temp = tv.getText().toString();
			temp = temp.substring(0, temp.length() - 1);
			tv.setText("");
			tv.append(temp);
			// Repeats until the text parses or becomes empty, which returns 0. For example, a
			// restored "4,5" under the point separator fails to parse, becomes "4," and then "4",
			// and returns 4.
			returnValue = getDoubleValue(tv);
		}
		
		return returnValue;
	}
	
	/**
	 * Empties the four nutrient keys. The per and serving keys are cleared only for en-GB and
	 * en-AU, the locales that use them.
	 */
	private void clearFoodData(){
		setSharedPreferences("KEY_FOOD_CARB", "");
		setSharedPreferences("KEY_FOOD_FIBER", "");
		setSharedPreferences("KEY_FOOD_FAT", "");
		setSharedPreferences("KEY_FOOD_PROTEIN", "");
		if(isUKCalcualtor() || isAUCalcualtor()){
			setSharedPreferences("KEY_FOOD_PER", "");
			setSharedPreferences("KEY_FOOD_SERVING", "");			
		}					
	}
	
	
	/**
	 * Resets the fields to their starting state: the nutrients become empty, and for en-GB and
	 * en-AU per and serving go back to "100" with the spinner on its first entry. It then
	 * recalculates.
	 */
	private void clearFieldValue(){
		mCarbView.setText("");
		mFiberView.setText("");
		mFatView.setText("");
		mProteinView.setText("");
		if(isUKCalcualtor() || isAUCalcualtor()){
			mPerView.setText("100");
			mServingSizeView.setText("100");
			mPerSpiner.setSelection(0);
		}

		calculatorPV2();		
	}

	/**
	 * Parses before saving: getDoubleValue can trim or rewrite a field, so the text that gets
	 * saved is the corrected text. Alcohol and sugar alcohol are fixed at 0 because the screen has
	 * no fields for them.
	 */
	private void calculatorPV2() {
		Food food = new Food();
		double dblCarbohydrates;
		double dblFiber;
		double dblFat;
		double dblProtein;
		
		dblCarbohydrates = getDoubleValue(mCarbView);
		dblFiber = getDoubleValue(mFiberView);
		dblFat = getDoubleValue(mFatView);
		dblProtein = getDoubleValue(mProteinView);
		
		saveFoodValue(mCarbView, "KEY_FOOD_CARB");
		saveFoodValue(mFiberView, "KEY_FOOD_FIBER");
		saveFoodValue(mFatView,"KEY_FOOD_FAT" );
		saveFoodValue(mProteinView, "KEY_FOOD_PROTEIN");
		
		TextView tv_point = (TextView) findViewById(R.id.points_value);
		
		if (isUKCalcualtor() || isAUCalcualtor()) {

			// The three-argument parser holds the per amount to 1..1000 and the serving size to
			// 1..10000. An empty field gives 0 and a parse failure gives -1.0; the check below
			// catches both.
			double dblPerServing = getDoubleValue(mPerView, 1.0, 1000.0);
			double dblServingSize = getDoubleValue(mServingSizeView, 1.0, 10000.0);
		
			saveFoodValue(mPerView, "KEY_FOOD_PER");
			saveFoodValue(mServingSizeView, "KEY_FOOD_SERVING");
			

			// With no usable per or serving amount, the points show 0 and nothing is sent to
			// getPoints; this also keeps the division below from having a zero divisor.
			if (dblPerServing <= 0.0 || dblServingSize <= 0.0 ){
				tv_point.setText("0");
				return;		
			}
			
			// Scales the per-reference nutrients to the serving. For example, a serving of 50 with
			// a per amount of 100 gives a rate of 0.5, so 20 carbohydrate becomes 10.
			double dblServingRate = dblServingSize/dblPerServing;	
			
			dblCarbohydrates *= dblServingRate;
			dblFat *= dblServingRate;
			dblProtein *= dblServingRate;
			dblFiber *= dblServingRate;
			
			food.setCarbohydrates(dblCarbohydrates);
			food.setWeightTotalFat(dblFat);
			food.setProtein(dblProtein);
			food.setWeightFiber(dblFiber);
			food.setAlcohol(0.0);
			food.setSugarAlcohol(0.0);
			
			// getPoints is called twice: once with the Food and rule string to get the number, and
			// once with that number to get the text shown. Results of 0.1 or less display as "0".
			double points = PointCalcuManager.getPoints(food, mPV2Rules);
			if(points > 0.1){
				tv_point.setText(PointCalcuManager.getPoints(points));
			}else{		
				tv_point.setText("0");
			}
		} else {
			 
			// en-US, en-CA and fr-CA pass the entered values unscaled; this branch reads neither
			// the per field nor the serving field.
			food.setCarbohydrates(dblCarbohydrates);
			food.setWeightFiber(dblFiber);
			food.setWeightTotalFat(dblFat);
			food.setProtein(dblProtein);			
			food.setAlcohol(0.0);
			food.setSugarAlcohol(0.0);
		
			double points = PointCalcuManager.getPoints(food, mPV2Rules);
			if(points > 0.1){
				tv_point.setText(PointCalcuManager.getPoints(points));
			}else{		
				tv_point.setText("0");
			}		
		}
	}
	
	/**
	 * Shows a dialog titled R.string.required_field, with its body inflated from R.layout.popup
	 * and a back button that only dismisses it.
	 */
	protected void showMessage(int Message) {
		View messageView = getLayoutInflater().inflate(R.layout.popup, null,
				false);

		AlertDialog.Builder builder = new AlertDialog.Builder(FoodCalculator.this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.required_field);
		builder.setView(messageView);
		builder.setPositiveButton(R.string.back_button_label,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.create();
		builder.show();
	}
	
	/**
	 * Clears every field and row highlight for the current locale. Callers run it before marking
	 * the new field, so only the new field stays highlighted.
	 */
	protected void resetDefaultColor() {
		if (isUSCalcualtor()) {
			resetUSDefaultColor();
		}
		if (isCACalcualtor()) {
			resetCADefaultColor();
		}
		if (isUKCalcualtor()) {
			resetUKDefaultColor();
		}
		if (isAUCalcualtor()) {
			resetAUDefaultColor();
		}
	}	
	
	/**
	 * Row pieces follow the en-US table order: fat at the top, carbohydrate and protein in the
	 * middle, fiber at the bottom, with long_ drawables in landscape. The highlight setters use
	 * the same pieces, so a row keeps its shape when it is lit.
	 */
	protected void resetUSDefaultColor() {
		mFatView.setBackgroundColor(Color.parseColor(mDefaultColor));
		mCarbView.setBackgroundColor(Color.parseColor(mDefaultColor));
		mProteinView.setBackgroundColor(Color.parseColor(mDefaultColor));
		mFiberView.setBackgroundColor(Color.parseColor(mDefaultColor));
		if(isLanscapeOrientation()){
			mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_off));
			mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_off));
			mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_off));
			mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_off));
		}else{
			mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_off));
			mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_off));
			mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_off));
			mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_off));
		}
		
	}	
	
	/**
	 * en-CA and fr-CA order: fat at the top, carbohydrate and fiber in the middle, protein at the
	 * bottom.
	 */
	protected void resetCADefaultColor() {
		mFatView.setBackgroundColor(Color.parseColor(mDefaultColor));
		mCarbView.setBackgroundColor(Color.parseColor(mDefaultColor));
		mFiberView.setBackgroundColor(Color.parseColor(mDefaultColor));
		mProteinView.setBackgroundColor(Color.parseColor(mDefaultColor));
		if(isLanscapeOrientation()){
			mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_off));
			mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_off));
			mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_off));
			mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_off));
		}else{
			mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_off));
			mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_off));
			mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_off));
			mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_off));
		}
		
	}
	
	/**
	 * en-GB has six rows: protein at the top; carbohydrate, fat, fiber and per in the middle;
	 * serving size at the bottom. The per spinner and the serving field also return to the default
	 * colour.
	 */
	protected void resetUKDefaultColor() {
		mProteinView.setBackgroundColor(Color.parseColor(mDefaultColor));
		mCarbView.setBackgroundColor(Color.parseColor(mDefaultColor));
		mFatView.setBackgroundColor(Color.parseColor(mDefaultColor));
		mFiberView.setBackgroundColor(Color.parseColor(mDefaultColor));
		mPerView.setBackgroundColor(Color.parseColor(mDefaultColor));
		mPerSpiner.setBackgroundColor(Color.parseColor(mDefaultColor));
		mServingSizeView.setBackgroundColor(Color.parseColor(mDefaultColor));
		if(isLanscapeOrientation()){
			mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_off));
			mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_off));
			mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_off));
			mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_off));
			mPerRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_off));
			mServingSizeRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_off));
		}else{
			mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_off));
			mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_off));
			mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_off));
			mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_off));
			mPerRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_off));
			mServingSizeRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_off));
		}		
		
	}
		
	/**
	 * en-AU uses the same six-row piece assignment as en-GB; only the forward and backward field
	 * order differs.
	 */
	protected void resetAUDefaultColor() {
		mProteinView.setBackgroundColor(Color.parseColor(mDefaultColor));
		mFatView.setBackgroundColor(Color.parseColor(mDefaultColor));
		mCarbView.setBackgroundColor(Color.parseColor(mDefaultColor));
		mFiberView.setBackgroundColor(Color.parseColor(mDefaultColor));
		mPerView.setBackgroundColor(Color.parseColor(mDefaultColor));
		mPerSpiner.setBackgroundColor(Color.parseColor(mDefaultColor));
		mServingSizeView.setBackgroundColor(Color.parseColor(mDefaultColor));
		if(isLanscapeOrientation()){
			mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_off));
			mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_off));
			mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_off));
			mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_off));
			mPerRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_off));
			mServingSizeRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_off));
		}else{
			mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_off));
			mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_off));
			mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_off));
			mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_off));
			mPerRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_off));
			mServingSizeRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_off));
		}
		
	}
	
	
	/**
	 * Opens ActivityCalculator and finishes this activity, so going back does not return here.
	 */
	protected void goToExercise(){
		Intent intent = new Intent();
		intent.setClass(FoodCalculator.this, ActivityCalculator.class);
		startActivity(intent);
		FoodCalculator.this.finish();
	}
	
	/**
	 * Moves focus to the next field in the locale's cycle and highlights it. The cycles are: en-US
	 * fat, carbohydrate, protein, fiber; en-CA fat, carbohydrate, fiber, protein; en-GB protein,
	 * carbohydrate, fat, fiber, per, serving; en-AU protein, fat, carbohydrate, fiber, per,
	 * serving. The last field wraps to the first.
	 */
	private void movePosition(){
		boolean highlight = false;
		// If no field has focus, no branch below matches and the press only clears the highlights.
		resetDefaultColor();	
		if (isUSCalcualtor()) {
			// The highlight flag is needed because requestFocus moves focus at once. Without the
			// flag, the next check would see the new field as focused and move again, so one press
			// would skip several fields.
			if(mFatView.isFocused() && !highlight){
				// setFocusableInTouchMode(true) comes before requestFocus because, in touch mode,
				// a view that is not focusable in touch mode refuses focus.
				mCarbView.setFocusableInTouchMode(true);
				mCarbView.setBackgroundColor(Color.parseColor(mHighlight));
				mCarbView.requestFocus();
				if(isLanscapeOrientation()){
					mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
				}else{
					mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
				}
				highlight = true;
			}
			if(mCarbView.isFocused() && !highlight){
				mProteinView.setFocusableInTouchMode(true);
				mProteinView.setBackgroundColor(Color.parseColor(mHighlight));
				mProteinView.requestFocus();
				if(isLanscapeOrientation()){
					mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
				}else{
					mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
				}
				highlight = true;
			}			
			if (mProteinView.isFocused() && !highlight) {				
					mFiberView.setFocusableInTouchMode(true);
					mFiberView.setBackgroundColor(Color.parseColor(mHighlight));
					mFiberView.requestFocus();
					if(isLanscapeOrientation()){
						mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
					}else{
						mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
					}
					highlight = true;
			}
			if (mFiberView.isFocused() && !highlight) {				
					mFatView.setFocusableInTouchMode(true);
					mFatView.setBackgroundColor(Color.parseColor(mHighlight));
					mFatView.requestFocus();
					if(isLanscapeOrientation()){
						mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
					}else{
						mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
					}
					highlight = true;
			}
		}
		if (isCACalcualtor()) {
			if(mFatView.isFocused() && !highlight){
				mCarbView.setFocusableInTouchMode(true);
				mCarbView.setBackgroundColor(Color.parseColor(mHighlight));
				mCarbView.requestFocus();
				if(isLanscapeOrientation()){
					mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
				}else{
					mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
				}
				highlight = true;
			}
			if(mCarbView.isFocused() && !highlight){
				mFiberView.setFocusableInTouchMode(true);
				mFiberView.setBackgroundColor(Color.parseColor(mHighlight));
				mFiberView.requestFocus();
				if(isLanscapeOrientation()){
					mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
				}else{
					mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
				}
				highlight = true;
			}			
			if (mFiberView.isFocused() && !highlight) {				
					mProteinView.setFocusableInTouchMode(true);
					mProteinView.setBackgroundColor(Color.parseColor(mHighlight));
					mProteinView.requestFocus();
					if(isLanscapeOrientation()){
						mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
					}else{
						mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
					}
					highlight = true;
			}
			if (mProteinView.isFocused() && !highlight) {				
					mFatView.setFocusableInTouchMode(true);
					mFatView.setBackgroundColor(Color.parseColor(mHighlight));
					mFatView.requestFocus();
					if(isLanscapeOrientation()){
						mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
					}else{
						mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
					}
					highlight = true;
			}		
		}
		if (isUKCalcualtor()) {
			if (mProteinView.isFocused() && !highlight) {				
					mCarbView.setFocusableInTouchMode(true);
					mCarbView.setBackgroundColor(Color.parseColor(mHighlight));
					mCarbView.requestFocus();
					if(isLanscapeOrientation()){
						mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
					highlight = true;
			}
			if (mCarbView.isFocused() && !highlight) {				
					mFatView.setFocusableInTouchMode(true);
					mFatView.setBackgroundColor(Color.parseColor(mHighlight));
					mFatView.requestFocus();		
					if(isLanscapeOrientation()){
						mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
					highlight = true;
			}	
			if (mFatView.isFocused() && !highlight) {				
					mFiberView.setFocusableInTouchMode(true);
					mFiberView.setBackgroundColor(Color.parseColor(mHighlight));
					mFiberView.requestFocus();					
					if(isLanscapeOrientation()){
						mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
					highlight = true;
			}
			// Going from fiber to per also lights the spinner, since it shares the per row.
			if (mFiberView.isFocused() && !highlight) {
					mPerView.setBackgroundColor(Color.parseColor(mHighlight));		
					mPerSpiner.setBackgroundColor( Color.parseColor(mHighlight));
					mPerView.setFocusableInTouchMode(true);
					mPerView.requestFocus();
					if(isLanscapeOrientation()){
						mPerRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mPerRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}					
					highlight = true;
			}	
	
			if( mPerView.isFocused() && !highlight){
					mServingSizeView.setFocusableInTouchMode(true);
					mServingSizeView.setBackgroundColor(Color.parseColor(mHighlight));	
					mServingSizeView.requestFocus();
					if(isLanscapeOrientation()){
						mServingSizeRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
					}else{
						mServingSizeRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
					}
					highlight = true;
			}
			if (mServingSizeView.isFocused() && !highlight) {
				
					mProteinView.setFocusableInTouchMode(true);
					mProteinView.setBackgroundColor(Color.parseColor(mHighlight));	
					mProteinView.requestFocus();
					if(isLanscapeOrientation()){
						mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
					}else{
						mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
					}
					highlight = true;
			}
		}
		if(isAUCalcualtor()){
			if (mProteinView.isFocused() && !highlight) {				
					mFatView.setFocusableInTouchMode(true);
					mFatView.setBackgroundColor(Color.parseColor(mHighlight));
					mFatView.requestFocus();
					if(isLanscapeOrientation()){
						mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
					highlight = true;
			}
			if (mFatView.isFocused() && !highlight) {				
					mCarbView.setFocusableInTouchMode(true);
					mCarbView.setBackgroundColor(Color.parseColor(mHighlight));
					mCarbView.requestFocus();
					if(isLanscapeOrientation()){
						mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
					highlight = true;
			}	
			if (mCarbView.isFocused() && !highlight) {				
					mFiberView.setFocusableInTouchMode(true);
					mFiberView.setBackgroundColor(Color.parseColor(mHighlight));
					mFiberView.requestFocus();
					if(isLanscapeOrientation()){
						mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}					
					highlight = true;
			}
			if (mFiberView.isFocused() && !highlight) {
					mPerView.setBackgroundColor(Color.parseColor(mHighlight));	
					mPerSpiner.setBackgroundColor( Color.parseColor(mHighlight));
					mPerView.setFocusableInTouchMode(true);
					mPerView.requestFocus();
					if(isLanscapeOrientation()){
						mPerRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mPerRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}			
					highlight = true;
			}
			if( mPerView.isFocused() && !highlight){
					mServingSizeView.setFocusableInTouchMode(true);
					mServingSizeView.setBackgroundColor(Color.parseColor(mHighlight));	
					mServingSizeView.requestFocus();
					if(isLanscapeOrientation()){
						mServingSizeRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
					}else{
						mServingSizeRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
					}
					highlight = true;
			}
			if (mServingSizeView.isFocused() && !highlight) {				
					mProteinView.setFocusableInTouchMode(true);
					mProteinView.setBackgroundColor(Color.parseColor(mHighlight));
					mProteinView.requestFocus();
					if(isLanscapeOrientation()){
						mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
					}else{
						mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
					}
			}
		}
	}	
	
	/**
	 * Reverse of movePosition for each locale: the focused field hands focus to the one before it,
	 * and the first field wraps to the last (fiber for en-US, protein for en-CA, serving size for
	 * en-GB and en-AU). The same highlight flag stops the chain after one step.
	 */
	private void moveUp(){
		boolean highlight = false;
		resetDefaultColor();	
		if (isUSCalcualtor()) {
			if(mFatView.isFocused() && !highlight){
				mFiberView.setFocusableInTouchMode(true);
				mFiberView.setBackgroundColor(Color.parseColor(mHighlight));
				mFiberView.requestFocus();
				if(isLanscapeOrientation()){
					mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
				}else{
					mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
				}
				highlight = true;
			}
			if(mCarbView.isFocused() && !highlight){
				mFatView.setFocusableInTouchMode(true);
				mFatView.setBackgroundColor(Color.parseColor(mHighlight));
				mFatView.requestFocus();
				if(isLanscapeOrientation()){
					mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
				}else{
					mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
				}
				highlight = true;
			}			
			if (mProteinView.isFocused() && !highlight) {				
					mCarbView.setFocusableInTouchMode(true);
					mCarbView.setBackgroundColor(Color.parseColor(mHighlight));
					mCarbView.requestFocus();
					if(isLanscapeOrientation()){
						mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
					highlight = true;
			}
			if (mFiberView.isFocused() && !highlight) {				
					mProteinView.setFocusableInTouchMode(true);
					mProteinView.setBackgroundColor(Color.parseColor(mHighlight));		
					mProteinView.requestFocus();
					if(isLanscapeOrientation()){
						mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}					
					highlight = true;
			}
		}
		if (isCACalcualtor()) {
			if(mFatView.isFocused() && !highlight){
				mProteinView.setFocusableInTouchMode(true);
				mProteinView.setBackgroundColor(Color.parseColor(mHighlight));
				mProteinView.requestFocus();
				if(isLanscapeOrientation()){
					mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
				}else{
					mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
				}
				highlight = true;
			}
			if(mCarbView.isFocused() && !highlight){
				mFatView.setFocusableInTouchMode(true);
				mFatView.setBackgroundColor(Color.parseColor(mHighlight));
				mFatView.requestFocus();
				if(isLanscapeOrientation()){
					mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
				}else{
					mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
				}
				highlight = true;
			}			
			if (mFiberView.isFocused() && !highlight) {				
					mCarbView.setFocusableInTouchMode(true);
					mCarbView.setBackgroundColor(Color.parseColor(mHighlight));
					mCarbView.requestFocus();
					if(isLanscapeOrientation()){
						mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
					highlight = true;
			}
			if (mProteinView.isFocused() && !highlight) {				
					mFiberView.setFocusableInTouchMode(true);
					mFiberView.setBackgroundColor(Color.parseColor(mHighlight));		
					mFiberView.requestFocus();
					if(isLanscapeOrientation()){
						mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}					
					highlight = true;
			}	
		}
		if (isUKCalcualtor()) {
			if (mProteinView.isFocused() && !highlight) {				
					mServingSizeView.setFocusableInTouchMode(true);
					mServingSizeView.setBackgroundColor(Color.parseColor(mHighlight));
					mServingSizeView.requestFocus();
					if(isLanscapeOrientation()){
						mServingSizeRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
					}else{
						mServingSizeRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
					}
					highlight = true;
			}
			if (mCarbView.isFocused() && !highlight) {				
					mProteinView.setFocusableInTouchMode(true);
					mProteinView.setBackgroundColor(Color.parseColor(mHighlight));
					mProteinView.requestFocus();
					if(isLanscapeOrientation()){
						mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
					}else{
						mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
					}
					highlight = true;
			}	
			if (mFatView.isFocused() && !highlight) {				
					mCarbView.setFocusableInTouchMode(true);
					mCarbView.setBackgroundColor(Color.parseColor(mHighlight));
					mCarbView.requestFocus();
					if(isLanscapeOrientation()){
						mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
					highlight = true;
			}
			if( mFiberView.isFocused() && !highlight){
					mFatView.setBackgroundColor(Color.parseColor(mHighlight));
					mFatView.setFocusableInTouchMode(true);
					mFatView.requestFocus();
					if(isLanscapeOrientation()){
						mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
					highlight = true;
			}
			if (mPerView.isFocused() && !highlight) {				
					mFiberView.setFocusableInTouchMode(true);
					mFiberView.setBackgroundColor(Color.parseColor(mHighlight));		
					mFiberView.requestFocus();
					if(isLanscapeOrientation()){
						mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}					
					highlight = true;
			}
			// Going back from serving to per lights the spinner along with the per field.
			if (mServingSizeView.isFocused() && !highlight) {				
					mPerSpiner.setBackgroundColor( Color.parseColor(mHighlight));
					mPerView.setFocusableInTouchMode(true);
					mPerView.setBackgroundColor(Color.parseColor(mHighlight));	
					mPerView.requestFocus();
					if(isLanscapeOrientation()){
						mPerRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mPerRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
					highlight = true;
			}
		}
		if (isAUCalcualtor()) {
			if (mProteinView.isFocused() && !highlight) {				
					mServingSizeView.setFocusableInTouchMode(true);
					mServingSizeView.setBackgroundColor(Color.parseColor(mHighlight));
					mServingSizeView.requestFocus();
					if(isLanscapeOrientation()){
						mServingSizeRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
					}else{
						mServingSizeRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
					}
					highlight = true;
			}
			if (mFatView.isFocused() && !highlight) {				
					mProteinView.setFocusableInTouchMode(true);
					mProteinView.setBackgroundColor(Color.parseColor(mHighlight));
					mProteinView.requestFocus();
					if(isLanscapeOrientation()){
						mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
					}else{
						mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
					}
					highlight = true;
			}	
			if (mCarbView.isFocused() && !highlight) {				
					mFatView.setFocusableInTouchMode(true);
					mFatView.setBackgroundColor(Color.parseColor(mHighlight));
					mFatView.requestFocus();
					if(isLanscapeOrientation()){
						mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
					highlight = true;
			}
			if( mFiberView.isFocused() && !highlight){
					mCarbView.setBackgroundColor(Color.parseColor(mHighlight));
					mCarbView.setFocusableInTouchMode(true);
					mCarbView.requestFocus();
					if(isLanscapeOrientation()){
						mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
					highlight = true;
			}
			if (mPerView.isFocused() && !highlight) {				
					mFiberView.setFocusableInTouchMode(true);
					mFiberView.setBackgroundColor(Color.parseColor(mHighlight));		
					mFiberView.requestFocus();
					if(isLanscapeOrientation()){
						mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
					highlight = true;
			}
			if (mServingSizeView.isFocused() && !highlight) {				
					mPerSpiner.setBackgroundColor( Color.parseColor(mHighlight));
					mPerView.setFocusableInTouchMode(true);
					mPerView.setBackgroundColor(Color.parseColor(mHighlight));	
					mPerView.requestFocus();
					if(isLanscapeOrientation()){
						mPerRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}else{
						mPerRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}			
			}
		}
	}
	
	
	/**
	 * Appends a digit to whichever field has focus, with an exclusive upper limit. Nutrients use
	 * 999.91; per uses 1001, so it can reach 1000; serving uses 10001, so it can reach 10000.
	 */
	private void onClickCustomizeKey(String value ){
		if(mCarbView.isFocused()){			
			appendValue(mCarbView, value, 999.91);
		}
		if(mFiberView.isFocused()){			
			appendValue(mFiberView, value, 999.91);
		}
		if(mFatView.isFocused()){
			appendValue(mFatView, value, 999.91);
		}		
		if(mProteinView.isFocused()){
			appendValue(mProteinView, value, 999.91);
		}
		if(mPerView.isFocused()){
			appendValue(mPerView, value, 1001);
		}
		if(mServingSizeView.isFocused()){
			appendValue(mServingSizeView, value, 10001);
		}
	}
	
	/**
	 * An empty field takes any digit without a check. Otherwise a digit is added only when there
	 * is no separator yet or the separator is last, so at most one decimal digit can be typed, and
	 * only when the resulting number is below maxValue. For example, "99" plus "9" gives 999 <
	 * 999.91 and is added, "999" plus "9" is refused, and "12.5" plus "3" is refused without
	 * parsing. Text that fails to parse leaves the field unchanged.
	 */
	private void appendValue(EditText editText, String value, double maxValue){
		String textValue = editText.getText().toString();
		if (textValue.equalsIgnoreCase("")) {
			editText.append(value);
		} else {
			if (isFRCACalcualtor()) {
				if (textValue.indexOf(",") < 0	|| textValue.indexOf(",") == textValue.length() - 1) {
					try {
						String calStringValue = textValue + value;
						// The comma is swapped only in the trial string used for the limit check;
						// the field receives the digit unchanged.
						calStringValue = calStringValue.replace(",", ".");
						double currentValue = Double.valueOf(calStringValue);

						if (currentValue < maxValue) {
							editText.append(value);
						}
						
					} catch (NumberFormatException e) {

					}
				}
			} else {
				if (textValue.indexOf(".") < 0 || textValue.indexOf(".") == textValue.length() - 1) {
					try {
						double currentValue = Double.valueOf(textValue + value);
						if (currentValue < maxValue) {
							editText.append(value);
						}
						
					} catch (NumberFormatException e) {

					}
				}
			}
		}
	}
	
	
	/**
	 * Same trimming and separator handling as the one-argument version, with maxValue as the cap
	 * plus a floor: a parsed value below minValue rewrites the field to "1" and returns 1. For
	 * example, a per amount of "0.5" becomes "1". The floor is applied after the cap.
	 */
	protected double getDoubleValue(EditText tv,double minValue, double maxValue) {
		
		double returnValue = -1.0;
		String temp;
		
		try{
			temp = tv.getText().toString();			
			if (!temp.equalsIgnoreCase("")) {
				if(isFRCACalcualtor()){
					if ((temp.indexOf(",") > 0)	&& (temp.indexOf(",") < temp.length()-2)) {
							temp = temp.substring(0, temp.length() - 1);
							tv.setText("");
							tv.append(temp);						
					} 
					if(temp.equals(",")){
						temp = "0,";
						tv.setText("");
						tv.append(temp);
						returnValue = Double.valueOf(0);
					}else{
						temp = temp.replace(",", ".");
						returnValue = Double.valueOf(temp);
					}
					if ((returnValue > maxValue)) {
						temp = temp.replace(".", ",");
						temp  = temp.substring(0, temp .length() - 1);
						tv.setText("");
						tv.append(temp);
						returnValue =  Double.valueOf(temp.replace(",", "."));
					}
					// Rewrites to "1" rather than to minValue; both callers pass 1.0 as the floor.
					if ((returnValue < minValue)) {
						tv.setText("");
						tv.append("1");
						returnValue = Double.valueOf(1);
					}
				}else{
					if ((temp.indexOf(".") > 0)	&& (temp.indexOf(".") < temp.length()-2)) {
							temp = temp.substring(0, temp.length() - 1);
							tv.setText("");
							tv.append(temp);						
					} 
					if(temp.equals(".")){
						temp = "0.";
						tv.setText("");
						tv.append(temp);
						returnValue = Double.valueOf(0);
					}else{
						returnValue = Double.valueOf(temp);
					}
					if ((returnValue > maxValue)) {
						temp = temp.substring(0, temp.length() - 1);
						tv.setText("");
						tv.append(temp);
						returnValue =  Double.valueOf(temp);
					}
					if ((returnValue < minValue)) {
						tv.setText("");
						tv.append("1");
						returnValue = Double.valueOf(1);
					}
				}
			}else{
				// An empty field returns 0 with no floor applied, so calculatorPV2 sees 0 and
				// shows 0 points.
				returnValue = Double.valueOf(0);
			}
			
		}catch (Exception e ){
			// No retry here: the field loses its last character once, and returnValue keeps its
			// initial -1.0, which calculatorPV2 treats like an empty field.
			temp = tv.getText().toString();
			temp = temp.substring(0, temp.length() - 1);
			tv.setText("");
			tv.append(temp);
		}
		
		return returnValue;
	}
	
	/**
	 * Adds the locale separator to the focused field: an empty field gets "0." or "0,", and a
	 * field that already has one is left as it is. No recalculation follows, since a trailing
	 * separator does not change the parsed value ("12." parses as 12). For per and serving, "0."
	 * parses as 0, below the floor, so the next calculation rewrites it to "1".
	 */
	private void onClickCustomizeDotKey(){
		String DOT = ".";
		String ZERODOT = "0.";
		if(isFRCACalcualtor()){
			DOT = ",";
			ZERODOT = "0,";
		}
		String retValue;
		if(mCarbView.isFocused()){
			retValue = mCarbView.getText().toString();
			if (retValue.equalsIgnoreCase("")){
				mCarbView.append(ZERODOT);
			}else{
				if (retValue.indexOf(DOT) < 0){
					mCarbView.append(DOT);
				}			
			}
		}
		if(mFiberView.isFocused()){
			retValue = mFiberView.getText().toString();
			if (retValue.equalsIgnoreCase("")){
				mFiberView.append(ZERODOT);
			}else{
				if (retValue.indexOf(DOT) < 0){
					mFiberView.append(DOT);
				}			
			}
		}
		if(mFatView.isFocused()){
			retValue = mFatView.getText().toString();
			if (retValue.equalsIgnoreCase("")){
				mFatView.append(ZERODOT);
			}else{
				if (retValue.indexOf(DOT) < 0){
					mFatView.append(DOT);
				}			
			}
		}		
		if(mProteinView.isFocused()){
			retValue = mProteinView.getText().toString();
			if (retValue.equalsIgnoreCase("")){
				mProteinView.append(ZERODOT);
			}else{
				if (retValue.indexOf(DOT) < 0){
					mProteinView.append(DOT);
				}			
			}
		}
		if(mPerView.isFocused()){
			retValue = mPerView.getText().toString();
			if (retValue.equalsIgnoreCase("")){
				mPerView.append(ZERODOT);
			}else{
				if (retValue.indexOf(DOT) < 0){
					mPerView.append(DOT);
				}			
			}
		}
		if(mServingSizeView.isFocused()){
			retValue = mServingSizeView.getText().toString();
			if (retValue.equalsIgnoreCase("")){
				mServingSizeView.append(ZERODOT);
			}else{
				if (retValue.indexOf(DOT) < 0){
					mServingSizeView.append(DOT);
				}			
			}
		}
		
	}
	
	
	/**
	 * Lights the fat row with the piece that matches its position: top for en-US and en-CA, middle
	 * for en-GB and en-AU. These are the same pieces the reset methods use in the off state.
	 */
	private void setHighLightFatRow(){
		if(isUSCalcualtor()){
			if(isLanscapeOrientation()){
				mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
			}else{
				mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
			}
		}
		if(isCACalcualtor()){
			if(isLanscapeOrientation()){
				mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
			}else{
				mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
			}
		}
		if(isUKCalcualtor()){		
			if(isLanscapeOrientation()){
				mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
			}else{
				mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
			}
		}
		if(isAUCalcualtor()){
			if(isLanscapeOrientation()){
				mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
			}else{
				mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
			}
		}
	}
	
	/**
	 * Carbohydrate is a middle row in every locale, so all four branches pick a middle_on piece.
	 */
	private void setHighLightCarbRow(){
		if(isUSCalcualtor()){
			if(isLanscapeOrientation()){
				mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
			}else{
				mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
			}
		}
		if(isCACalcualtor()){
			if(isLanscapeOrientation()){
				mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
			}else{
				mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
			}
		}
		if(isUKCalcualtor()){
			if(isLanscapeOrientation()){
				mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
			}else{
				mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
			}
		}
		if(isAUCalcualtor()){
			if(isLanscapeOrientation()){
				mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
			}else{
				mtrCarb.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
			}
		}
	}
		
	/**
	 * Protein is a middle row for en-US, the bottom row for en-CA and fr-CA, and the top row for
	 * en-GB and en-AU.
	 */
	private void setHighLightProteinRow(){
		if(isUSCalcualtor()){
			if(isLanscapeOrientation()){
				mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
			}else{
				mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
			}
		}
		if(isCACalcualtor()){
			if(isLanscapeOrientation()){
				mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
			}else{
				mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
			}
		}
		if(isUKCalcualtor()){
			if(isLanscapeOrientation()){
				mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
			}else{
				mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
			}
		}
		if(isAUCalcualtor()){
			if(isLanscapeOrientation()){
				mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
			}else{
				mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
			}
		}
	}
	
	/**
	 * Fiber is the bottom row for en-US and a middle row for the other locales.
	 */
	private void setHighLightFiberRow(){
		if(isUSCalcualtor()){
			if(isLanscapeOrientation()){
				mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
			}else{
				mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
			}
		}
		if(isCACalcualtor()){
			if(isLanscapeOrientation()){
				mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
			}else{
				mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
			}
		}
		if(isUKCalcualtor()){
			if(isLanscapeOrientation()){
				mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
			}else{
				mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
			}
		}
		if(isAUCalcualtor()){
			if(isLanscapeOrientation()){
				mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
			}else{
				mtrFiber.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
			}
		}
	}
	
	/**
	 * Per and serving rows exist only for en-GB and en-AU; for the other locales this does
	 * nothing.
	 */
	private void setHighLightPerRow(){
		if(isAUCalcualtor() || isUKCalcualtor()){
			if(isLanscapeOrientation()){
				mPerRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
			}else{
				mPerRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
			}
		}
		
	}
	
	/**
	 * Serving size is always the bottom row where it exists.
	 */
	private void setHighLightServingSizeRow(){
		if(isAUCalcualtor() || isUKCalcualtor()){
			if(isLanscapeOrientation()){
				mServingSizeRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
			}else{
				mServingSizeRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
			}
		}
		
	}
	
	/**
	 * Starts on the first field of each locale's cycle: fat for en-US and en-CA, protein for en-GB
	 * and en-AU.
	 */
	private void setDefaultPosition(){
		if(isUSCalcualtor()){
			mFatView.setFocusableInTouchMode(true);
			mFatView.setBackgroundColor(Color.parseColor(mHighlight));
			if(isLanscapeOrientation()){
				mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
			}else{
				mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
			}			
			mFatView.requestFocus();
		}
		if(isUKCalcualtor()){
			mProteinView.setFocusableInTouchMode(true);
			mProteinView.setBackgroundColor(Color.parseColor(mHighlight));
			if(isLanscapeOrientation()){
				mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
			}else{
				mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
			}			
			mtrProtein.requestFocus();
		}
		if(isAUCalcualtor()){
			mProteinView.setFocusableInTouchMode(true);
			mProteinView.setBackgroundColor(Color.parseColor(mHighlight));
			if(isLanscapeOrientation()){
				mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
			}else{
				mtrProtein.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
			}		
			mtrProtein.requestFocus();
		}
		if(isCACalcualtor()){
			mFatView.setFocusableInTouchMode(true);
			mFatView.setBackgroundColor(Color.parseColor(mHighlight));
			if(isLanscapeOrientation()){
				mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
			}else{
				mtrFat.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
			}			
			mFatView.requestFocus();
		}
	}
	
	/**
	 * Read on each call, so it reflects the current configuration.
	 */
	private boolean isLanscapeOrientation(){
		boolean retValue = false;
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			retValue = true;
		}
		
		return retValue;
	}
	/**
	 * Each locale check compares R.string.support_locale case-insensitively with a fixed tag. It
	 * is re-read on each call and relies on the resources field.
	 */
	private boolean isUSCalcualtor() {
	
		return (resources.getText(R.string.support_locale).toString()
				.equalsIgnoreCase("en-US")) ? true : false;
	}

	/**
	 * fr-CA counts as Canadian here and also passes isFRCACalcualtor. That check adds only the
	 * comma separator on top of the en-CA layout names and field order.
	 */
	private boolean isCACalcualtor() {
		
		return ((resources.getText(R.string.support_locale).toString()
				.equalsIgnoreCase("en-CA"))
				|| (resources.getText(R.string.support_locale).toString()
						.equalsIgnoreCase("fr-CA"))) ? true : false;
	}
	
	/**
	 * Selects the comma separator in the key listeners, the separator button, appendValue and both
	 * getDoubleValue versions.
	 */
	private boolean isFRCACalcualtor() {
		
		return (resources.getText(R.string.support_locale).toString()
				.equalsIgnoreCase("fr-CA")) ? true : false;
	}
	
	/**
	 * en-GB and en-AU share the per and serving logic, the spinner and the six-row layout pieces.
	 */
	private boolean isUKCalcualtor() {
	
		return (resources.getText(R.string.support_locale).toString()
				.equalsIgnoreCase("en-GB")) ? true : false;
	}
	
	private boolean isAUCalcualtor() {
	
		return (resources.getText(R.string.support_locale).toString()
				.equalsIgnoreCase("en-AU")) ? true : false;
	}
	
	/**
	 * About is added for every locale and the mobile-site item only for en-US, so MENU_MOBILE can
	 * only be chosen there.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_ABOUT, 0, R.string.menu_about)
				.setIcon(R.drawable.aboutus).setAlphabeticShortcut('A');
		if(isUSCalcualtor()){
			menu.add(0, MENU_MOBILE, 0, R.string.menu_mobile_site)
				.setIcon(R.drawable.mobilesite).setAlphabeticShortcut('S');
		}		
		return true;
	}
	
	/**
	 * Unknown ids go to the superclass, and its result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled ;
		
		switch (item.getItemId()) {		
		case MENU_ABOUT:
			gotoAbout();
			handled = true;
			break;
		case MENU_MOBILE:
			gotoMobileSite();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}
	
	/**
	 * Opens R.string.mobile_site_url with an ACTION_VIEW intent. Unlike About, this does not
	 * finish the activity.
	 */
	private void gotoMobileSite(){
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResouceValue(R.string.mobile_site_url)));		 
		startActivity(myIntent);
	}
	
	private String getResouceValue(int id) {

		return resources.getText(id).toString();
	}
	
	
	/**
	 * A missing key reads as "", which loadPrevData treats as nothing stored.
	 */
	private String getPreferencesValue(String key){
		return settings.getString(key, "");
	}	
	
	/**
	 * Opens the file by name each time rather than using the static settings field; commit writes
	 * before returning.
	 */
	private void setSharedPreferences(String key, String value) {

		SharedPreferences settings = getSharedPreferences(
				getSharePreferencesFileName(), MODE_PRIVATE);
		
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(key, value);
	    editor.commit();		
	}
	
	/**
	 * Builds the preference file name from a fixed prefix plus the locale, app id, version, major
	 * and minor strings. Each locale and build therefore reads and writes its own file, and a
	 * change in any of those strings starts from empty fields.
	 */
	private String getSharePreferencesFileName(){
		
		Resources resources = getBaseContext().getResources();
		
		StringBuffer sb = new StringBuffer();
		sb.append("WeightwatchersCalcu");
		sb.append(resources.getText(R.string.support_locale).toString());
		sb.append(resources.getText(R.string.AppID).toString());
		sb.append(resources.getText(R.string.VersionID).toString());

		sb.append(resources.getText(R.string.Major).toString());
		sb.append(resources.getText(R.string.Minor).toString());

		return sb.toString();
	}
	
	/**
	 * Keeps m_pos and, for en-GB and en-AU, rewrites the serving label as the serving_size_lbl
	 * text plus " (ml):" for position 1 or " (g):" otherwise. Only the label changes;
	 * calculatorPV2 does not read m_pos.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
				m_pos = pos;
				if(isUKCalcualtor() || isAUCalcualtor()){

					String servingLabel = getBaseContext().getResources().getText(R.string.serving_size_lbl).toString();
					mServingLabelView.setText("");
					if(m_pos == 1){
						mServingLabelView.append(servingLabel+" (ml):");
					}else{
						mServingLabelView.append(servingLabel+" (g):");
					}
				}	
		}

		/**
		 * Leaves m_pos and the label as they were.
		 */
		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}
	}

}
