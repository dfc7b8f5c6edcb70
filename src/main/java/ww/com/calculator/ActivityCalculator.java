/*
 * Runs a points calculator screen: the user enters a weight and a duration with an on-screen
 * keypad and picks an intensity, and the points value is recomputed after every keypad press,
 * hardware key event and spinner choice. The layout, weight units and decimal separator depend on
 * the support_locale string resource (en-US, en-CA or fr-CA, en-GB, en-AU) and on screen
 * orientation. calculatorPV2 converts the weight to kilograms and rounds the duration down to a
 * half. It passes them with the intensity to PointCalcuManager, shows the result, and writes the
 * field text back to a SharedPreferences file that onCreate reads on the next start. The Next and
 * Prev buttons move focus around the rows in a fixed cycle, and resetColor plus a per-row repaint
 * keeps the highlight on the focused row.
 */
package ww.com.calculator;

import android.app.Activity;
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

import ww.com.login.ApplicationConstants;
import ww.com.pv2.PointCalcuManager;

public class ActivityCalculator  extends Activity {

	private TableRow mWeightRow;
    private TableRow mDurationRow;
    private TableRow mIntensityRow;
    private EditText mWeightView;
    private EditText mDurationView;
    private EditText mWeightView2;
    private Spinner mIntensitySpinner;
    private Spinner mMeasurementSpinner;
    private TextView mPointView;
    private TextView mlblStone;
    private TextView mlblLB;
    /**
     * Resources of the base context; every locale check reads support_locale through it, so it
     * must be assigned before the first such check in onCreate.
     */
    Resources resources ;
    /**
     * Static handle opened in onCreate and used by getPreferencesValue for reads; writes go
     * through setSharedPreferences, which opens the same file again for each call.
     */
    private static SharedPreferences settings;
    /**
     * Last weight text read from or written to the preferences: mWeight holds the single-field
     * weight, mWeightStone the stone part and mWeight2 the pounds part of the en-GB stone mode.
     */
    private String mWeight = "";
    private String mWeightStone = "";
    private String mWeight2 = "";
    /**
     * Option menu ids, offset from Menu.FIRST; onOptionsItemSelected switches on them.
     */
    private static final int MENU_ABOUT = Menu.FIRST + 1;
    private static final int MENU_MOBILE = Menu.FIRST + 2;
    /**
     * ARGB colour strings parsed with Color.parseColor: the normal field background, the highlight
     * for the focused row, and the en-GB points text colour.
     */
    private static final String mDefaultColor = "#fff5f9fa";
    private static final String mHighlight ="#ffcae7f6";
    private static final String mPointValueColor = "#ff00529b";
	/**
	 * Characters the hardware key listeners accept; the two arrays differ only in the decimal
	 * separator, a comma for fr-CA and a dot otherwise.
	 */
	private static final char[]  ENGLISH_NUMBER ={'1','2','3','4','5','6','7','8','9','0','.'};
	private static final char[]  FRENCH_NUMBER ={'1','2','3','4','5','6','7','8','9','0',','};
	
	/**
	 * Static, so the values outlive the activity instance: the intensity position is set by
	 * MyOnItemSelectedListener and saved by calculatorPV2, while the unit position is set by
	 * UnitOnItemSelectedListener. Unit 0 means stone and pounds in en-GB, which decides whether
	 * keypad input can reach the pounds field.
	 */
	private static int mIntensityPos = 0;
	private static int mUnitPos = 0;
	/**
	 * Builds the screen in a fixed order: resources first, because the locale checks need them;
	 * then the layout, then the preferences file that setWeight and loadPrevData read. After that
	 * it sets up the spinners, restores the saved values, and attaches highlight listeners to each
	 * row and click handlers to the keypad. The views that calculatorPV2 reads are all assigned in
	 * this method, so the spinner callbacks that call it rely on this method finishing first.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getBaseContext().getResources();
        // Eight layouts: landscape or portrait crossed with the four locale groups, where fr-CA
        // counts as Canadian. Every layout must provide the ids looked up below, including the
        // measurement spinner, which is looked up for every locale.
        if (isLanscapeOrientation()){
        	if(isUKCalcualtor()){
           		setContentView(R.layout.landscapeactivity_calcu_en_gb);
        	}else if(isCACalcualtor()){
        		setContentView(R.layout.landscapeactivity_calcu_en_ca);
        	}else if(isAUCalcualtor()){
        		setContentView(R.layout.landscapeactivity_calcu_en_au);
        	}else{//US
        		setContentView(R.layout.landscape_activity_calcu);
        	}
        }
        else{
        	if(isUKCalcualtor()){
           		setContentView(R.layout.activitycalcu_en_gb);
        	}else if(isCACalcualtor()){
        		setContentView(R.layout.activitycalcu_en_ca);
        	}else if(isAUCalcualtor()){
        		setContentView(R.layout.activitycalcu_en_au);
        	}else{
        		setContentView(R.layout.activitycalcu);
        	}
        	
        }

        // The file name mixes the locale with the app and version strings, so each locale and
        // version keeps its own saved values.
        settings = getSharedPreferences(getSharePreferencesFileName(), MODE_PRIVATE);
        mIntensitySpinner = (Spinner) findViewById(R.id.spinner);
        // Intensity entries come from a string array; the selected position, not its text, is what
        // calculatorPV2 turns into the intensity number.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
        this, R.array.intensity_array,
        android.R.layout.simple_spinner_item); 
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mIntensitySpinner.setAdapter(adapter);
        mIntensitySpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
        
        //setup measurement spinner list
        mMeasurementSpinner = (Spinner) findViewById(R.id.weight_measurement);
        ArrayAdapter<CharSequence> adapterMeasurement = ArrayAdapter.createFromResource(
        this, R.array.measurement_array,
        android.R.layout.simple_spinner_item); 
        adapterMeasurement.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMeasurementSpinner.setAdapter(adapterMeasurement);
        mMeasurementSpinner.setOnItemSelectedListener(new UnitOnItemSelectedListener());
        
        // Points text styling per locale: en-GB gets its own colour and 30 px of bottom padding,
        // while en-US and Canadian layouts get 35 px and en-AU keeps the layout default.
        TextView mPointValueView = (TextView) findViewById(R.id.activity_points_value);
        if(isUKCalcualtor()){
        	mPointValueView.setTextColor(Color.parseColor(mPointValueColor));
        	mPointValueView.setPadding(0, 0, 0, 30);
        }
        if(isUSCalcualtor() || isCACalcualtor()){
        	mPointValueView.setPadding(0, 0, 0, 35);
        }
        
		// mWeightView2 exists only in en-GB layouts, where it holds pounds next to the stones in
		// the first field; every other use of it sits behind isUKCalcualtor.
		mWeightView = (EditText) findViewById(R.id.weight_entry);
		
        if(isUKCalcualtor()){
        	mWeightView2 = (EditText) findViewById(R.id.weight_entry2);
        }
		
		// setWeight needs both weight fields and the measurement spinner, so it runs after they
		// are found.
		setWeight();
		
		// load previous data
        mDurationView = (EditText) findViewById(R.id.duration_entry);
        // Restores the last duration text and intensity position saved by calculatorPV2, so the
        // screen reopens with the previous entry.
        loadPrevData(mDurationView, "KEY_WEIGHT_DURATION");
        loadIntensityData(mIntensitySpinner, "KEY_ACTIVITY_INTENSITY");
        
		// get point view
        mPointView = (TextView) findViewById(R.id.activity_points_value);
		// TYPE_NULL keeps the soft keyboard from opening. Digits arrive through the keypad
		// buttons or hardware keys instead.
		mWeightView.setInputType(InputType.TYPE_NULL);
		
		if(isUKCalcualtor()){
        	mWeightView2.setInputType(InputType.TYPE_NULL);
        }
		 	
		mDurationView.setInputType(InputType.TYPE_NULL);
		
		//Get all row
		mWeightRow = (TableRow)findViewById(R.id.weight_row);
		mDurationRow = (TableRow)findViewById(R.id.duration_row);
		mIntensityRow = (TableRow)findViewById(R.id.intensity_row);
		

		// The weight row starts focused; resetDefaultColor then paints it as the highlighted row
		// and paints the duration and intensity rows as off.
		mWeightView.setFocusableInTouchMode(true);
		mWeightView.setBackgroundColor(Color.parseColor(mHighlight));
		mWeightView.requestFocus();
		resetDefaultColor();
		// Returns false so the touch still reaches the EditText and moves focus there; the
		// listener only repaints the weight row and its unit controls.
		mWeightView.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		    	resetColor();
		    	mWeightView.setBackgroundColor(Color.parseColor(mHighlight));
		    	if(isUKCalcualtor()){
		    		mWeightView2.setBackgroundColor(Color.parseColor(mHighlight));
		    	}
		    	
		    	if(isUKCalcualtor() || isCACalcualtor()){
		    		mMeasurementSpinner.setBackgroundColor(Color.parseColor(mHighlight));
		    	}

		    	if (isLanscapeOrientation())
				{
					mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
				}
				else
				{
					mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
				}
		        return false;
		    }
		});
		
		// hasFocus is not checked, so losing focus repaints the weight row as highlighted too.
		// When focus moves, the view gaining it must repaint afterwards for its own highlight to
		// show.
		mWeightView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
		    public void onFocusChange(View view, boolean hasFocus) {
		    	resetColor();
		    	mWeightView.setBackgroundColor(Color.parseColor(mHighlight));
		    	if(isUKCalcualtor()){
		    		mWeightView2.setBackgroundColor(Color.parseColor(mHighlight));
		    	}
		    	
		    	if(isUKCalcualtor() || isCACalcualtor()){
		    		mMeasurementSpinner.setBackgroundColor(Color.parseColor(mHighlight));
		    	}
		    	
		    	if (isLanscapeOrientation())
				{
					mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
				}
				else
				{
					mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
				}
		    }
		});
		
		// getInputType returning TYPE_NULL keeps the soft keyboard off even though a key listener
		// is attached. Hardware keys are limited to digits and the locale's decimal separator.
		mWeightView.setKeyListener(new NumberKeyListener(){
			@Override
			public int getInputType(){
				return InputType.TYPE_NULL;
			}
			
			@Override
			protected char[] getAcceptedChars(){
				// Chosen on each call, so fr-CA accepts a comma and the other locales accept a
				// dot; any other character is dropped.
				return isFRCACalcualtor()?FRENCH_NUMBER:ENGLISH_NUMBER;
			}
		});
		mWeightView.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		    	// Key actions are ACTION_DOWN (0) or higher, so the repaint runs on both the press
		    	// and the release of a key.
		    	if ((event.getAction()) >= 0) 
		    	{
		    		resetColor();
		    		mWeightView.setBackgroundColor(Color.parseColor(mHighlight));
		    		if(isUKCalcualtor()){
		    			mWeightView2.setBackgroundColor(Color.parseColor(mHighlight));
		    		}
		    		
		    		if(isUKCalcualtor() || isCACalcualtor()){
			    		mMeasurementSpinner.setBackgroundColor(Color.parseColor(mHighlight));
			    	}
			    	
		    		if (isLanscapeOrientation())
					{
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
					}
					else
					{
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
					}
		    	}
		    	// In en-GB the weight text is first trimmed against MAX_KG_VALUE whatever the
		    	// unit; calculatorPV2 then parses it again against the limit of the selected unit.
		    	if (isUKCalcualtor()){
		    		//allows check max value for weight
		    		getDoubleValue(mWeightView, ApplicationConstants.MAX_KG_VALUE);
		    	}
		    	// This listener runs before the NumberKeyListener inserts the character. The
		    	// recalculation on the down event therefore sees the old text, and the one on the
		    	// up event sees the new text. Returning false lets the key go on to the field.
		    	calculatorPV2();
		        return false;
		    }
		});
		
		// The pound field shares the weight row, so touching, focusing or typing in it highlights
		// both weight fields and the unit spinner together.
		if (isUKCalcualtor()) {
			mWeightView2.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					resetColor();
					mWeightView.setBackgroundColor(Color.parseColor(mHighlight));
					mWeightView2.setBackgroundColor(Color.parseColor(mHighlight));
					mMeasurementSpinner.setBackgroundColor(Color.parseColor(mHighlight));
					if (isLanscapeOrientation()){
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
					}else{
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
					}
					return false;
				}
			});
			
			mWeightView2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View view, boolean hasFocus) {
					resetColor();
					mWeightView.setBackgroundColor(Color.parseColor(mHighlight));
					mWeightView2.setBackgroundColor(Color.parseColor(mHighlight));
					mMeasurementSpinner.setBackgroundColor(Color.parseColor(mHighlight));
					if (isLanscapeOrientation()) {
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
					} else {
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
					}
				}
			});
			
			mWeightView2.setKeyListener(new NumberKeyListener() {
				@Override
				public int getInputType() {
					return InputType.TYPE_NULL;
				}

				@Override 
				protected char[] getAcceptedChars(){
					return isFRCACalcualtor()?FRENCH_NUMBER:ENGLISH_NUMBER;
				}
			});
			
			// No limit is applied here; calculatorPV2 trims this field against MAX_UK_LB_VALUE
			// when it parses it.
			mWeightView2.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((event.getAction()) >= 0) {
						resetColor();
						mWeightView.setBackgroundColor(Color.parseColor(mHighlight));
						mWeightView2.setBackgroundColor(Color.parseColor(mHighlight));
						mMeasurementSpinner.setBackgroundColor(Color.parseColor(mHighlight));
						if (isLanscapeOrientation()) {
							mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
						} else {
							mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
						}
					}
					calculatorPV2();
					return false;
				}
			});
		}
		
		// The unit spinner belongs to the weight row, so its touch and key events highlight the
		// weight fields rather than a row of their own.
		if(isUKCalcualtor() || isCACalcualtor()){
			mMeasurementSpinner.setOnTouchListener(new View.OnTouchListener() {
			    public boolean onTouch(View v, MotionEvent event) {
			    	resetColor();
			    	mWeightView.setBackgroundColor(Color.parseColor(mHighlight));
			    	if(isUKCalcualtor()){
			    		mWeightView2.setBackgroundColor(Color.parseColor(mHighlight));
			    	}
			    	mMeasurementSpinner.setBackgroundColor(Color.parseColor(mHighlight));
					
			    	if (isLanscapeOrientation())
					{
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
					}
					else
					{
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
					}
			        return false;
			    }
			});
		
			mMeasurementSpinner.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((event.getAction()) >= 0) 
			    	{
			    		resetColor();
			    		mWeightView.setBackgroundColor(Color.parseColor(mHighlight));
			    		if(isUKCalcualtor()){
			    			mWeightView2.setBackgroundColor(Color.parseColor(mHighlight));
			    		}
			    		mMeasurementSpinner.setBackgroundColor(Color.parseColor(mHighlight));
			    		if (isLanscapeOrientation())
						{
							mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
						}
						else
						{
							mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
						}
			    	}
			    	// Recalculating on the spinner's own key events keeps the points in step when
			    	// the unit is changed from hardware keys.
			    	calculatorPV2();
			    	return false;
				}
			});
		}
		
		
			// Duration row highlight; the duration text goes through getDurationValue, which may
			// rewrite it to a half step.
			mDurationView.setOnTouchListener(new View.OnTouchListener() {
			    public boolean onTouch(View v, MotionEvent event) {
			    	resetColor();
			    	mDurationView.setBackgroundColor(Color.parseColor(mHighlight));
					if (isLanscapeOrientation())
					{
						mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}
					else
					{
						mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
			        return false;
			    }
			});

		mDurationView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
    		public void onFocusChange(View view, boolean hasFocus) {
    			resetColor();
    			mDurationView.setBackgroundColor(Color.parseColor(mHighlight));
			    
    			if (isLanscapeOrientation())
				{
					mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
				}
				else
				{
					mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
				}
    		}
		});
		
		mDurationView.setKeyListener(new NumberKeyListener(){
			@Override
			public int getInputType(){
				return InputType.TYPE_NULL;
			}
			
			@Override
			protected char[] getAcceptedChars(){
				return isFRCACalcualtor()?FRENCH_NUMBER:ENGLISH_NUMBER;
			}
		});
		
		// As with the weight field, the down event sees the text before the key is inserted and
		// the up event sees it afterwards.
		mDurationView.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		    	if ((event.getAction()) >= 0) 
		    	{
		    		resetColor();
		    		mDurationView.setBackgroundColor(Color.parseColor(mHighlight));
		    		if (isLanscapeOrientation())
					{
						mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}
					else
					{
						mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
		    	}
		    	calculatorPV2();
		        return false;
		    }
		});
		
		

		// Intensity row highlight; the intensity choice itself reaches calculatorPV2 through
		// MyOnItemSelectedListener.
		mIntensitySpinner.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		    	resetColor();
		    	mIntensitySpinner.setBackgroundColor(Color.parseColor(mHighlight));
				
		    	if (isLanscapeOrientation())
				{
					mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
				}
				else
				{
					mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
				}
				
		        return false;
		    }
		});
    	
		mIntensitySpinner.setOnFocusChangeListener(new View.OnFocusChangeListener(){
    		public void onFocusChange(View view, boolean hasFocus) {
    			resetColor();
    			mIntensitySpinner.setBackgroundColor(Color.parseColor(mHighlight));
			    
    			if (isLanscapeOrientation())
				{
					mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
				}
				else
				{
					mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
				}
    		}
		});

		mIntensitySpinner.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		    	if ((event.getAction()) >= 0) 
		    	{
		    		resetColor();
		    		mIntensitySpinner.setBackgroundColor(Color.parseColor(mHighlight));
		    		if (isLanscapeOrientation())
					{
						mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
					}
					else
					{
						mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
					}
		    	}
		    	// The recalculation uses the stored mIntensityPos, which changes only when the
		    	// selection listener fires.
		    	calculatorPV2();
		        return false;
		    }
		});
    	
    	
    	
    	
      // Opens the food calculator and finishes this screen, so Back does not return here.
      Button btnFood = (Button)findViewById(R.id.btnFood);

	  btnFood.setOnClickListener(
        new View.OnClickListener()
        {
         public void onClick(View v) 
         {
        	// Perform action on click  
        	startFoodCalculator();
         }
        });
	  
	  // Moves focus to the next row in the cycle that movePosition defines for the current locale.
	  Button btnNext = (Button)findViewById(R.id.btnnext);

	  btnNext.setOnClickListener(
        new View.OnClickListener()
        {
         public void onClick(View v) 
         {
        	// Perform action on click   
        	movePosition();
         }
        });
	  
 	 // Set Button listener
        Button btnSeven = (Button) findViewById(R.id.btn7);
        // Each digit button appends its digit to whichever field has focus, if appendValue's rules
        // allow it, then recomputes the points.
        btnSeven.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		          // perform action on click
		    	  onClickCustomizeKey("7");
		    	  calculatorPV2();
		      }
		    }); 
        
        Button btnEight = (Button) findViewById(R.id.btn8);
        btnEight.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		          // perform action on click
		    	  onClickCustomizeKey("8");
		    	  calculatorPV2();
		      }
		    }); 
        
        Button btnNine = (Button) findViewById(R.id.btn9);
        btnNine.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		          // perform action on click
		    	  onClickCustomizeKey("9");
		    	  calculatorPV2();
		      }
		    }); 
        
        Button btnFour = (Button) findViewById(R.id.btn4);
        btnFour.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		          // perform action on click
		    	  onClickCustomizeKey("4");
		    	  calculatorPV2();
		      }
		    }); 
        
        Button btnFive = (Button) findViewById(R.id.btn5);
        btnFive.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		          // perform action on click
		    	  onClickCustomizeKey("5");
		    	  calculatorPV2();
		      }
		    }); 
        
        Button btnSix = (Button) findViewById(R.id.btn6);
        btnSix.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		          // perform action on click
		    	  onClickCustomizeKey("6");
		    	  calculatorPV2();
		      }
		    });
        
        Button btnOne = (Button) findViewById(R.id.btn1);
        btnOne.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		          // perform action on click
		    	  onClickCustomizeKey("1");
		    	  calculatorPV2();
		      }
		    }); 
        
        Button btnTwo = (Button) findViewById(R.id.btn2);
        btnTwo.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		          // perform action on click
		    	  onClickCustomizeKey("2");
		    	  calculatorPV2();
		      }
		    });
        
        Button btnThree = (Button) findViewById(R.id.btn3);
        btnThree.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		          // perform action on click
		    	  onClickCustomizeKey("3");
		    	  calculatorPV2();
		      }
		    }); 
        Button btnZero = (Button) findViewById(R.id.btnzero);
        btnZero.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		          // perform action on click
		    	  onClickCustomizeKey("0");
		    	  calculatorPV2();
		      }
		    });
        
        
        // The separator button shows a comma for fr-CA. Its handler does not recompute, because a
        // trailing separator leaves the parsed number unchanged ("12." parses as 12).
        Button btnDot = (Button) findViewById(R.id.btndot);
        if(isFRCACalcualtor()){
        	btnDot.setText(",");
        }
        btnDot.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		          // perform action on click
		    	  onClickCustomizeDotKey();
		    	  
		      }
		    });
        
		// Deletes the last character of the focused field. Clearing and then appending, rather
		// than calling setText with the shorter text, leaves the cursor at the end.
		Button btnDelete = (Button) findViewById(R.id.btnx);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// perform action on click
				String retValue = "";
				if (mWeightView.isFocused()) {
					retValue = mWeightView.getText().toString();
					if (retValue.length() > 0) {
						// For example "12.5" becomes "12."; an empty field is left as it is.
						retValue = retValue.substring(0, retValue.length() - 1);
						mWeightView.setText("");
						mWeightView.append(retValue);

					}
				}

				// The pound field is only edited in stone mode, read here from the spinner
				// position rather than from mUnitPos.
				if (isUKCalcualtor()) {
					int selectIndex = mMeasurementSpinner.getSelectedItemPosition();
					if (selectIndex == 0) {
						if (mWeightView2.isFocused()) {
							retValue = mWeightView2.getText().toString();
							if (retValue.length() > 0) {
								retValue = retValue.substring(0, retValue.length() - 1);
								mWeightView2.setText("");
								mWeightView2.append(retValue);
							}
						}
					}
				}
				
				if(mDurationView.isFocused()){
					retValue = mDurationView.getText().toString();
					if (retValue.length() > 0) {
						retValue = retValue.substring(0, retValue.length() - 1);
						mDurationView.setText("");
						mDurationView.append(retValue);
					}
				}
				calculatorPV2();
			}
		});

      
        // Clears the saved values first, then empties the fields. The recalculation at the end of
        // clearFieldValue writes the empty field text and intensity position 0 back to the file.
        Button btnClear = (Button) findViewById(R.id.btnclean);
        btnClear.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		          // perform action on click
		    	 //clear stored data
		    	  clearActivityData();
		    	  clearFieldValue();
		      }
		    });
        
        // Moves focus to the previous row in the cycle that moveUp defines for the current locale.
        Button btnPrev = (Button) findViewById(R.id.btnprev);
        btnPrev.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		          // perform action on click
		    	  moveUp(); 
		      }
		    });
        
	}

	/**
	 * Blanks the same keys that calculatorPV2 writes, with the unit position reset to 0. In en-GB
	 * that is stone mode, and in Canadian locales it is the first measurement entry.
	 */
	private void clearActivityData() {
		setSharedPreferences("KEY_WEIGHT_DURATION", "");
		setSharedPreferences("KEY_ACTIVITY_INTENSITY", "");
		if (isUKCalcualtor()) {
			setSharedPreferences("KEY_UNIT_POSITION", "0");
			setSharedPreferences("KEY_WEIGHT_STONE", "");
			setSharedPreferences("KEY_WEIGHT2", "");
			setSharedPreferences("KEY_WEIGHT", "");
		} else {
			if (isCACalcualtor()) {
				setSharedPreferences("KEY_UNIT_POSITION", "0");
			}
			setSharedPreferences("KEY_WEIGHT", "");
		}
	}


    /**
     * Resets the fields and both spinner positions to 0, then recomputes, so the shown points and
     * the saved values match the empty screen.
     */
    private void  clearFieldValue(){
    	mWeightView.setText("");
    	mDurationView.setText("");
    	if(isUKCalcualtor()){
    		mWeightView2.setText("");
    	}
    	mIntensitySpinner.setSelection(0);
    	if(isCACalcualtor() || isUKCalcualtor()){
    		mMeasurementSpinner.setSelection(0);
    	}
    	calculatorPV2();
		
    }
	
	/**
	 * Parses a weight field and keeps its text within the rules, writing any trimmed text back
	 * into the field. The rules are at most one digit after the separator, and a value above
	 * maxValue loses its last character, once. Empty text gives 0; text that cannot be parsed
	 * loses its last character and is parsed again. For example, "12.34" has its separator at
	 * index 2, which is below 5 - 2, so it becomes "12.3". With a maximum of 300, "3005" becomes
	 * "300".
	 */
	protected double getDoubleValue(EditText tv, double maxValue) {
		String temp;
		// Only returned if no branch below assigns a value; every path that completes assigns one.
		double returnValue = -1;

		try {
			temp = tv.getText().toString();
			if (!temp.equalsIgnoreCase("")) {
				if(isFRCACalcualtor()){
					// A comma that is not the first character and has more than one character
					// after it is cut back to one decimal digit. For example "72,45" becomes
					// "72,4".
					if(temp.indexOf(",")>0 && temp.indexOf(",") < (temp.length()-2)){
						temp = temp.substring(0, temp.length() - 1);
						tv.setText("");
						tv.append(temp);
					}
					// Double.parseDouble only understands a dot, so the comma is swapped before
					// parsing and swapped back before the trimmed text is shown.
					temp = temp.replace(",", ".");
					returnValue = Double.parseDouble(temp);
					if (returnValue > maxValue) {
						temp = temp.replace(".", ",");
						temp = temp.substring(0, temp.length() - 1);
						tv.setText("");
						tv.append(temp);
						// Only one character is removed, so a value still above the maximum after
						// this is returned as is.
						returnValue = Double.parseDouble(temp.replace(",", "."));
					}
				}else{
					if(temp.indexOf(".")>0 && temp.indexOf(".") < (temp.length()-2)){
						temp = temp.substring(0, temp.length() - 1);
						tv.setText("");
						tv.append(temp);
					}
					returnValue = Double.parseDouble(temp);
					if (returnValue > maxValue) {
						temp = temp.substring(0, temp.length() - 1);
						tv.setText("");
						tv.append(temp);
						returnValue = Double.parseDouble(temp);
					}
				}
			} else {
				returnValue = 0;
			}

		} catch (Exception e) {
			// Parse failure: the last character is removed and the text is parsed again. Each pass
			// shortens the text by one character until it parses, and empty text ends at 0. For
			// example "." becomes "" and returns 0.
			temp = tv.getText().toString();
			temp = temp.substring(0, temp.length() - 1);
			tv.setText("");
			tv.append(temp);
			returnValue = getDoubleValue(tv, maxValue);
		}
		return returnValue;
	}
	
    /**
     * finish after startActivity so the two calculators replace each other instead of stacking.
     */
    private void startFoodCalculator() {
	    Intent foodCalculator = new Intent(this, FoodCalculator.class);
	    startActivity(foodCalculator);
        finish();
		
	}
    
    /**
     * The starting highlight: the weight row is on, together with the pound field and unit spinner
     * in en-GB and the unit spinner in Canadian locales; duration and intensity are off.
     */
    protected void resetDefaultColor(){
    	mWeightView.setBackgroundColor(Color.parseColor(mHighlight));
    	mDurationView.setBackgroundColor(Color.parseColor(mDefaultColor));
    	mIntensitySpinner.setBackgroundColor(Color.parseColor(mDefaultColor));
    	if(isUKCalcualtor()){
    		mWeightView2.setBackgroundColor(Color.parseColor(mHighlight));
    		mMeasurementSpinner.setBackgroundColor(Color.parseColor(mHighlight));
    	}
    	if(isCACalcualtor()){
    		mMeasurementSpinner.setBackgroundColor(Color.parseColor(mHighlight));
    	}
    	
    	if (isLanscapeOrientation())
		{
			mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
			mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_off));
			mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_off));
		}
		else
		{
			mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
			mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_off));
			mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_off));
		}
    }
	
    /**
     * Turns every row off; each caller then paints only the row that should be highlighted, so
     * exactly one row shows as on.
     */
    protected void resetColor(){
    	mWeightView.setBackgroundColor(Color.parseColor(mDefaultColor));
    	mDurationView.setBackgroundColor(Color.parseColor(mDefaultColor));
    	mIntensitySpinner.setBackgroundColor(Color.parseColor(mDefaultColor));
    	
    	if(isUKCalcualtor()){
    		mWeightView2.setBackgroundColor(Color.parseColor(mDefaultColor));
    		mMeasurementSpinner.setBackgroundColor(Color.parseColor(mDefaultColor));
    	}
    	
    	if(isCACalcualtor()){
    		mMeasurementSpinner.setBackgroundColor(Color.parseColor(mDefaultColor));
    	}
    	
    	if (isLanscapeOrientation())
		{
			mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_off));
			mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_off));
			mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_off));
			
		}
		else
		{
			mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_off));
			mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_off));
			mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_off));
		}
    }
    /**
     * Recomputes the points from the current field text and saves the screen state. Weight is
     * parsed against the limit of the selected unit and converted to kilograms, and duration is
     * rounded down to a half. The intensity is the spinner position plus one. The parse helpers
     * may rewrite the field text, so what gets saved at the end is the trimmed text.
     */
    private void calculatorPV2(){
    	ww.com.activity.Activity activity = new ww.com.activity.Activity();
        String cal = "";
        double dblWeight;

        // Unit handling, always ending in kilograms. en-GB position 0 is stone plus pounds and
        // position 1 is kilograms. Canadian position 0 is kilograms and position 1 is pounds.
        // en-AU is kilograms and en-US is pounds. For example 10 st 7 lb becomes (10 ×
        // RATE_STONE_TO_POUND + 7) / RATE_KILOGRAM_TO_POUND.
        if (isUKCalcualtor()){
        	int selectIndex = mMeasurementSpinner.getSelectedItemPosition();
    		// Display Stone and  Pound
    		if (selectIndex == 0) {
    			//Change to Stone -->Pound ---> KG
				double stoneValue = getDoubleValue(mWeightView, ApplicationConstants.MAX_ST_VALUE);
				double poundValue = getDoubleValue(mWeightView2, ApplicationConstants.MAX_UK_LB_VALUE);
				double stonetoPound = (stoneValue * ApplicationConstants.RATE_STONE_TO_POUND);
				dblWeight = stonetoPound + poundValue;
				dblWeight = dblWeight / ApplicationConstants.RATE_KILOGRAM_TO_POUND;
			} else {
				dblWeight = getDoubleValue(mWeightView,ApplicationConstants.MAX_KG_VALUE);
			}
        }else if(isCACalcualtor()){
        	int selectIndex = mMeasurementSpinner.getSelectedItemPosition();
    		if (selectIndex == 0) {
    			dblWeight = getDoubleValue(mWeightView, ApplicationConstants.MAX_KG_VALUE);
    			
    		} else {
    			dblWeight = getDoubleValue(mWeightView,ApplicationConstants.MAX_LB_VALUE);
    			dblWeight = dblWeight / ApplicationConstants.RATE_KILOGRAM_TO_POUND;
    		}
        }else if(isAUCalcualtor()){
        	dblWeight = getDoubleValue(mWeightView, ApplicationConstants.MAX_KG_VALUE);
        }else{
        	dblWeight = getDoubleValue(mWeightView,ApplicationConstants.MAX_LB_VALUE);
   	        dblWeight = dblWeight/ApplicationConstants.RATE_KILOGRAM_TO_POUND;
        }

        // duration
        double dblDuration = getDurationValue(mDurationView);
		
        // The intensity position is saved as text such as "0", "1" or "2", the values
        // loadIntensityData restores.
        setSharedPreferences("KEY_ACTIVITY_INTENSITY", String.valueOf(mIntensityPos));

        // Positions are zero-based and the intensity is one-based: position 0 gives 1.0 and
        // position 2 gives 3.0.
        double dblIntensity = mIntensityPos + 1;
        
        saveFoodValue(mDurationView, "KEY_WEIGHT_DURATION");

     // fill obj for pts algorithm
        activity.setWeight(dblWeight);
        activity.setDuration(dblDuration);
        activity.setIntensity(dblIntensity);

        // pts algorithm
        double points = PointCalcuManager.getPoints(activity, null);
        
        if (points > 0)
        {
        	cal = PointCalcuManager.getPoints(points);
        	mPointView.setText(cal);
        }
        else
        {
        	mPointView.setText("0");
        }
        
    	// Saves the unit and weight under the keys setWeight reads. en-GB stone mode saves both
    	// parts separately from the kilogram weight, so switching units keeps each entry apart.
    	if (isUKCalcualtor()){
    		int select = mMeasurementSpinner.getSelectedItemPosition();
    		if(select ==0){
    			setSharedPreferences("KEY_UNIT_POSITION", "0");
    			setSharedPreferences("KEY_WEIGHT_STONE", mWeightView.getText().toString());
    			setSharedPreferences("KEY_WEIGHT2", mWeightView2.getText().toString());
    		}else{
    			setSharedPreferences("KEY_UNIT_POSITION", "1");
    			setSharedPreferences("KEY_WEIGHT", mWeightView.getText().toString());
    		}
    		
    	}else {
    		if(isCACalcualtor()){
    			int select = mMeasurementSpinner.getSelectedItemPosition();
        		if(select ==0){
        			setSharedPreferences("KEY_UNIT_POSITION", "0");
        		}else{
        			setSharedPreferences("KEY_UNIT_POSITION", "1");
        		}
    		}
    		saveFoodValue(mWeightView,"KEY_WEIGHT");
    	}

    }
    
	/**
	 * KEY_FROM is committed before About starts, so it is on disk when the next screen reads the
	 * file.
	 */
	protected void gotoAbout()
	{
		setSharedPreferences("KEY_FROM", "ACTIVITY");
		Intent intentAboustUs = new Intent(this, About.class);
		startActivity(intentAboustUs);
		finish();
	}
	
	/**
	 * commit writes synchronously, so the value is stored before the caller goes on, for example
	 * before finish. The handle is opened from the same file name as settings.
	 */
	private void setSharedPreferences(String key, String value)
	{
		SharedPreferences settings = getSharedPreferences(getSharePreferencesFileName(), MODE_PRIVATE); 
	    SharedPreferences.Editor editor = settings.edit();
		
	    editor.putString(key, value);
	    editor.commit();	    
    }
	
	/**
	 * A missing key returns the empty string, which callers treat as no saved value; this reads
	 * the static handle set in onCreate.
	 */
	private String getPreferencesValue(String key)
	{
		return settings.getString(key, "");
	}
	
	/**
	 * Restores the saved unit and weight into fields that are still empty. In en-GB, unit "1"
	 * selects kilograms and fills the single field; anything else fills the stone and pound
	 * fields. Canadian locales also restore unit "1"; other locales only restore the weight text.
	 */
	private void setWeight(){
		
        if (isUKCalcualtor()) {
        	
        	if(getPreferencesValue("KEY_UNIT_POSITION").equalsIgnoreCase("1")){
        		// Changing the selection also triggers UnitOnItemSelectedListener, which clears
        		// the weight fields and refills them from the saved values for that unit.
        		mMeasurementSpinner.setSelection(1);
        		mWeight = getPreferencesValue("KEY_WEIGHT");
        		if(mWeightView.getText().toString().equals("") && (!mWeight.equals(null)) && !mWeight.equalsIgnoreCase("")){
        			mWeightView.setText(mWeight);
        			
        		}
        	}else{
        		
        		String mWeightStone = getPreferencesValue("KEY_WEIGHT_STONE");
        		mWeight2 = getPreferencesValue("KEY_WEIGHT2");
        		if(mWeightView.getText().toString().equals("") && (!mWeightStone.equals(null)) && !mWeightStone.equalsIgnoreCase("")){
        			mWeightView.setText(mWeightStone);
        			
        		}
        		if(mWeightView2.getText().toString().equals("") && (!mWeight2.equals(null)) && !mWeight2.equalsIgnoreCase("")){
        			mWeightView2.setText(mWeight2);
        			
        		}
        	}
        	
        }else{
        	if(isCACalcualtor()){
        		if(getPreferencesValue("KEY_UNIT_POSITION").equalsIgnoreCase("1")){
        			mMeasurementSpinner.setSelection(1);
        		}
        	}
	
			mWeight = getPreferencesValue("KEY_WEIGHT");
			if(mWeightView.getText().toString().equals("") && (!mWeight.equals(null)) && !mWeight.equalsIgnoreCase("")){
				mWeightView.setText(mWeight);
			}
        }
        
	}
	
	/**
	 * Moves focus forward. en-US, en-AU and Canadian locales go weight → duration → intensity →
	 * weight. en-GB goes weight → pounds → duration → intensity → weight in stone mode, and skips
	 * the pound field in kilogram mode. The checks run in order and requestFocus changes what
	 * isFocused reports, so the highlight flag stops a second hop within the same press.
	 */
	private void movePosition (){
		
		boolean highlight = false;
		// Clears all highlights first; the branch that fires repaints only the row that gains
		// focus.
		resetColor();
		
		if(isUSCalcualtor() || isAUCalcualtor()){
			if(mWeightView.isFocused()){
				if(!highlight){
					mDurationView.setFocusableInTouchMode(true);
					mDurationView.setBackgroundColor(Color.parseColor(mHighlight));
					mDurationView.requestFocus();
					if (isLanscapeOrientation())
					{
						mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}
					else
					{
						mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
					// Without this flag, the duration check below would now see duration focused
					// and move straight on to intensity.
					highlight = true;
				}
			}
			if(mDurationView.isFocused()){
	    		if(!highlight){
	    			mIntensitySpinner.setFocusableInTouchMode(true);
	    			mIntensitySpinner.setBackgroundColor(Color.parseColor(mHighlight));
	    			mIntensitySpinner.requestFocus();
	    			// Keeps the screen on while the intensity spinner is shown.
	    			mIntensitySpinner.setKeepScreenOn(true);
	    			
	    			if (isLanscapeOrientation())
					{
						mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
					}
					else
					{
						mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
					}
	    			
	    			highlight = true;
	    		}
	    	}
			if(mIntensitySpinner.isFocused()){
	    		if(!highlight){
	    			mWeightView.setFocusableInTouchMode(true);
	    			mWeightView.setBackgroundColor(Color.parseColor(mHighlight));
	    			mWeightView.requestFocus();
	    			
	    			if (isLanscapeOrientation())
					{
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
					}
					else
					{
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
					}
	    			
	    			highlight = true;
	    		}
	    	}
	    		
		}
		
		if(isCACalcualtor()){
			if(mWeightView.isFocused()){
				if(!highlight){
					mDurationView.setFocusableInTouchMode(true);
					mDurationView.setBackgroundColor(Color.parseColor(mHighlight));
					mDurationView.requestFocus();
					if (isLanscapeOrientation())
					{
						mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}
					else
					{
						mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
					highlight = true;
				}
			}
			if(mDurationView.isFocused()){
	    		if(!highlight){
	    			mIntensitySpinner.setFocusableInTouchMode(true);
	    			mIntensitySpinner.setBackgroundColor(Color.parseColor(mHighlight));
	    			mIntensitySpinner.requestFocus();
	    			mIntensitySpinner.setKeepScreenOn(true);
	    			if (isLanscapeOrientation())
					{
						mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
					}
					else
					{
						mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
					}
	    			
	    			highlight = true;
	    		}
	    	}
			if(mIntensitySpinner.isFocused()){
	    		if(!highlight){
	    			// Returning to the weight row also highlights the Canadian unit spinner,
	    			// because it belongs to the same row.
	    			mWeightView.setBackgroundColor(Color.parseColor(mHighlight));
	    			mMeasurementSpinner.setBackgroundColor(Color.parseColor(mHighlight));
	    			
	    			mWeightView.setFocusableInTouchMode(true);
	    			mWeightView.requestFocus();
	    			if (isLanscapeOrientation())
					{
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
					}
					else
					{
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
					}
	    			
	    			highlight = true;
	    		}
	    	}
		}
		
		if(isUKCalcualtor()){
			if(mWeightView.isFocused()){
				if(!highlight){
					mWeightView.setBackgroundColor(Color.parseColor(mHighlight));
					mWeightView2.setBackgroundColor(Color.parseColor(mHighlight));
					mMeasurementSpinner.setBackgroundColor(Color.parseColor(mHighlight));
					
					// Position 1 is kilograms, which has no pound part, so focus goes straight to
					// duration; otherwise it goes to the pound field on the same row.
					int selectIndex = mMeasurementSpinner.getSelectedItemPosition();
					// Kilograms: there is no pound field to move to
					if (selectIndex == 1) {
						mDurationView.setFocusableInTouchMode(true);
						mDurationView.requestFocus();
					} else {
						mWeightView2.setFocusableInTouchMode(true);
						mWeightView2.requestFocus();
					}
					if (isLanscapeOrientation()) {
						if (selectIndex == 1) {
							mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
						} else {
							mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
						}
					} else {
						if (selectIndex == 1) {
							mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
						} else {
							mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
						}
					}
					highlight = true;
				}
			}
			
			if(mWeightView2.isFocused()){
				if(!highlight){
					mDurationView.setFocusableInTouchMode(true);
					mDurationView.setBackgroundColor(Color.parseColor(mHighlight));
					mDurationView.requestFocus();
					if (isLanscapeOrientation())
					{
						mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}
					else
					{
						mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
					highlight = true;
				}
			}
			
			if(mDurationView.isFocused()){
				if(!highlight){
					mIntensitySpinner.setFocusableInTouchMode(true);
					mIntensitySpinner.setBackgroundColor(Color.parseColor(mHighlight));
					mIntensitySpinner.requestFocus();
					mIntensitySpinner.setKeepScreenOn(true);
					
					if (isLanscapeOrientation())
					{
						mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
					}
					else
					{
						mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
					}
					
					highlight = true;
				}
			}
			
			// Last check in the chain, so it needs no flag update.
			if (mIntensitySpinner.isFocused()) {
				if (!highlight) {
					mWeightView.setBackgroundColor(Color.parseColor(mHighlight));
					mWeightView2.setBackgroundColor(Color.parseColor(mHighlight));
					mMeasurementSpinner.setBackgroundColor(Color.parseColor(mHighlight));
					
					mWeightView.setFocusableInTouchMode(true);
					mWeightView.requestFocus();
					if (isLanscapeOrientation()) {
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
					} else {
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
					}
				}
			}
			
		}
	}
	
	/**
	 * Moves focus backward, the reverse of movePosition. Weight goes to intensity, intensity goes
	 * to duration, and duration goes to weight. In en-GB, duration goes to the pound field in
	 * stone mode and to weight in kilogram mode, and pounds go to weight. The same flag stops a
	 * second hop after requestFocus.
	 */
	private void moveUp (){
		
		boolean highlight = false;
		resetColor();
		
		if(isUSCalcualtor() || isAUCalcualtor()){
			if(mWeightView.isFocused()){
				if(!highlight){
					mIntensitySpinner.setFocusableInTouchMode(true);
					mIntensitySpinner.setBackgroundColor(Color.parseColor(mHighlight));
					mIntensitySpinner.requestFocus();
					mIntensitySpinner.setKeepScreenOn(true);
					if (isLanscapeOrientation())
					{
						mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
					}
					else
					{
						mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
					}
					highlight = true;
				}
			}
			if(mDurationView.isFocused()){
	    		if(!highlight){
	    			mWeightView.setFocusableInTouchMode(true);
	    			mWeightView.setBackgroundColor(Color.parseColor(mHighlight));
	    			mWeightView.requestFocus();
	    			
	    			if (isLanscapeOrientation())
					{
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
					}
					else
					{
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
					}
	    			
	    			highlight = true;
	    		}
	    	}
			if(mIntensitySpinner.isFocused()){
	    		if(!highlight){
	    			mDurationView.setFocusableInTouchMode(true);
	    			mDurationView.setBackgroundColor(Color.parseColor(mHighlight));
	    			mDurationView.requestFocus();
	    			
	    			if (isLanscapeOrientation())
					{
						mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}
					else
					{
						mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
	    			
	    			highlight = true;
	    		}
	    	}
	    		
		}
		
		if(isCACalcualtor()){
			if(mWeightView.isFocused()){
				if(!highlight){
					mIntensitySpinner.setFocusableInTouchMode(true);
					mIntensitySpinner.setBackgroundColor(Color.parseColor(mHighlight));
					mIntensitySpinner.requestFocus();
					mIntensitySpinner.setKeepScreenOn(true);
					if (isLanscapeOrientation())
					{
						mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
					}
					else
					{
						mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
					}
					highlight = true;
				}
			}
			if(mDurationView.isFocused()){
	    		if(!highlight){
	    			mWeightView.setBackgroundColor(Color.parseColor(mHighlight));
	    			mMeasurementSpinner.setBackgroundColor(Color.parseColor(mHighlight));
	    			
	    			mWeightView.setFocusableInTouchMode(true);
	    			mWeightView.requestFocus();
	    			if (isLanscapeOrientation())
					{
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
					}
					else
					{
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
					}
	    			
	    			highlight = true;
	    		}
	    	}
			if(mIntensitySpinner.isFocused()){
	    		if(!highlight){
	    			mDurationView.setFocusableInTouchMode(true);
	    			mDurationView.setBackgroundColor(Color.parseColor(mHighlight));
	    			mDurationView.requestFocus();
	    			if (isLanscapeOrientation())
					{
						mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}
					else
					{
						mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
	    			
	    			highlight = true;
	    		}
	    	}
		}
		
		if(isUKCalcualtor()){
			if(mWeightView.isFocused()){
				if(!highlight){
					mIntensitySpinner.setFocusableInTouchMode(true);
					mIntensitySpinner.setBackgroundColor(Color.parseColor(mHighlight));
					mIntensitySpinner.requestFocus();
					mIntensitySpinner.setKeepScreenOn(true);
					if (isLanscapeOrientation())
					{
						mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_bottom_on));
					}
					else
					{
						mIntensityRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_on));
					}
					highlight = true;
				}
			}
			
			if(mWeightView2.isFocused()){
				if(!highlight){
					mWeightView.setBackgroundColor(Color.parseColor(mHighlight));
					mWeightView2.setBackgroundColor(Color.parseColor(mHighlight));
					mMeasurementSpinner.setBackgroundColor(Color.parseColor(mHighlight));
	    			
	    			mWeightView.setFocusableInTouchMode(true);
	    			mWeightView.requestFocus();
	    			if (isLanscapeOrientation())
					{
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
					}
					else
					{
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
					}
	    			
	    			highlight = true;
				}
			}
			
			if(mDurationView.isFocused()){
				if(!highlight){
					mWeightView.setBackgroundColor(Color.parseColor(mHighlight));
					mWeightView2.setBackgroundColor(Color.parseColor(mHighlight));
					mMeasurementSpinner.setBackgroundColor(Color.parseColor(mHighlight));
					
					// The whole weight row is highlighted whichever of its fields gets focus.
					int selectIndex = mMeasurementSpinner.getSelectedItemPosition();
					
					// Kilograms: only the main weight field is used
					if (selectIndex == 1) {
						mWeightView.setFocusableInTouchMode(true);
						mWeightView.requestFocus();
					} else {
						mWeightView2.setFocusableInTouchMode(true);
						mWeightView2.requestFocus();
					}
					
					if (isLanscapeOrientation())
					{
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_top_on));
					}
					else
					{
						mWeightRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_on));
					}
					highlight = true;
				}
				
				
				
			}
			
			if (mIntensitySpinner.isFocused()) {
				if (!highlight) {
					mDurationView.setFocusableInTouchMode(true);
					mDurationView.setBackgroundColor(Color.parseColor(mHighlight));
					mDurationView.requestFocus();
					
					if (isLanscapeOrientation())
					{
						mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.long_middle_on));
					}
					else
					{
						mDurationRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_on));
					}
				}
			}
		}
	}
	
	/**
	 * Sends a keypad digit to the focused field with that field's limit. The weight field uses
	 * MAX_VALUE for every unit, leaving the unit-specific limit to the parse in calculatorPV2. The
	 * pound field takes input only in en-GB stone mode.
	 */
	private void onClickCustomizeKey(String keyValuse)
	{
		if (mWeightView.isFocused())
		{
			appendValue(mWeightView, keyValuse, ApplicationConstants.MAX_VALUE);
		}
		if (isUKCalcualtor()){
			if (mUnitPos == 0) {
				if (mWeightView2.isFocused()) {
					appendValue(mWeightView2, keyValuse, ApplicationConstants.MAX_UK_LB_VALUE);
				}
			}
		}
		 
		if (mDurationView.isFocused())
		{
			appendValue(mDurationView, keyValuse, ApplicationConstants.MAX_DURATION_VALUE);
		}

	}
	
	/**
	 * Parses the duration, rounding any value with a fractional part down to a multiple of 0.5 and
	 * writing the rounded text back. For example "2.7": 2.7 / 0.5 = 5.4, truncated to 5, gives
	 * 2.5. "3.2" gives 3.0, shown as "3" once ".0" is removed. For fr-CA the comma is swapped for
	 * a dot before parsing and back before display. Empty text gives 0.
	 */
	protected double getDurationValue(EditText tv) {
		double returnValue = 0;

		String temp = "";
		temp = tv.getText().toString();
		if(isFRCACalcualtor()){
			temp = temp.replace(",", ".");
		}
		if (!temp.equalsIgnoreCase("")) {
			try {
				// A separator that is the last character skips the rounding: "3." goes to the
				// plain parse and gives 3.
				if(temp.indexOf(".")>0 && temp.indexOf(".")!=(temp.length()-1)){
					// round down to the nearest half
					Double d = Double.parseDouble(temp) / 0.5;
					returnValue = d.intValue() * 0.5;
					tv.setText("");
					temp = String.valueOf(returnValue).replace(".0", "");
					if(isFRCACalcualtor()){ 
						temp = temp.replace(".", ",");
					} 
					tv.append(temp);
				} else {
					returnValue = Double.parseDouble(temp);
				}
			} catch (Exception e) {
				// On a parse failure the last character is removed from the field and this call
				// returns 0; the next recalculation parses the shortened text.
				temp = tv.getText().toString();
				temp = temp.substring(0, temp.length() - 1);
				tv.setText("");
				tv.append(temp);
				returnValue = 0;
			}
		}
		return returnValue;
	}
	
	/**
	 * Appends a keypad character under three rules. An empty field always takes it. A field with a
	 * digit already after the separator takes nothing more, which allows one decimal digit.
	 * Otherwise the character is added only while the resulting number stays strictly below
	 * maxValue. For example, with a limit of 300, "29" + "9" gives 299 and is accepted, while "30"
	 * + "0" gives 300 and is refused.
	 */
	private void appendValue(EditText editText, String value, double maxValue){
		String textValue = editText.getText().toString();
		if(textValue.equalsIgnoreCase("")){
			editText.append(value);
		}else{
			if(isFRCACalcualtor()){
				if(textValue.indexOf(",") < 0  || textValue.indexOf(",") == (textValue.length()-1)){
					try{
						String calStringValue = (textValue + value).replace(",", ".");
						double currentValue = Double.parseDouble(calStringValue);
						if(currentValue < maxValue){
							// A NumberFormatException just drops the key, so text that cannot
							// parse is never appended.
							editText.append(value);
						}
					}catch(NumberFormatException e){
					}
				}
			}else{
				if(textValue.indexOf(".") < 0  || textValue.indexOf(".") == (textValue.length()-1)){
					try{
						double currentValue = Double.parseDouble(textValue+value);
						if(currentValue < maxValue){
							editText.append(value);
						}
					}catch(NumberFormatException e){
					}
				}
			}
		}
	}
	
	/**
	 * Adds the locale's decimal separator to the focused field, or "0" plus the separator if the
	 * field is empty. A field that already has one is left alone.
	 */
	private void onClickCustomizeDotKey(){
		String DOT=".";
		String ZERODOT="0.";
		
		if(isFRCACalcualtor()){
			DOT=",";
			ZERODOT="0,";
		}
		String retValue;
		
		if(mWeightView.isFocused()){
			retValue = mWeightView.getText().toString();
			if(retValue.equalsIgnoreCase("")){
				mWeightView.append(ZERODOT);
			} else if(retValue.indexOf(DOT) < 0){
				mWeightView.append(DOT);
			}
		}
		
		if (isUKCalcualtor()){
			if(mUnitPos == 0){
				// remove dot 
				if(mWeightView.isFocused()){
					// In stone mode the stone field is kept to whole stones: a dot just added is
					// removed again, and only the pound field keeps a separator.
					retValue = mWeightView.getText().toString().replace(".","");
					mWeightView.setText("");
					mWeightView.append(retValue);
				}
				
				if(mWeightView2.isFocused()){
					retValue = mWeightView2.getText().toString();
					if(retValue.equalsIgnoreCase("")){
						mWeightView2.append(ZERODOT);
					} else if(retValue.indexOf(DOT) < 0){
						mWeightView2.append(DOT);
					}
				}
			}
		}
		 
		if(mDurationView.isFocused()){
			retValue = mDurationView.getText().toString();
			if(retValue.equalsIgnoreCase("")){
				mDurationView.append(ZERODOT);
			} else if(retValue.indexOf(DOT) < 0){
				mDurationView.append(DOT);
			}
		}
	}
	
	/**
	 * Checked on each call, because the highlight drawables have long variants for landscape.
	 */
	private boolean isLanscapeOrientation()
	{
		boolean retValue = false;
		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
			retValue = true;
        }
		
		return retValue;
	}
	
	/**
	 * Each locale check compares the support_locale resource without regard to case. fr-CA counts
	 * as Canadian here and also has its own check, which selects the comma separator.
	 */
	private boolean isUSCalcualtor()
	   {
	   	return resources.getText(R.string.support_locale).toString().equalsIgnoreCase("en-US");
	   }
	private boolean isCACalcualtor()
	   {
	   	return resources.getText(R.string.support_locale).toString().equalsIgnoreCase("en-CA")
	   			|| resources.getText(R.string.support_locale).toString().equalsIgnoreCase("fr-CA");
	   }
	
	private boolean isUKCalcualtor	()
	   {
	   	return resources.getText(R.string.support_locale).toString().equalsIgnoreCase("en-GB");
	   }
	
	private boolean isAUCalcualtor()
	   {
	   	return resources.getText(R.string.support_locale).toString().equalsIgnoreCase("en-AU");
	   }
	
	private boolean isFRCACalcualtor(){
		return resources.getText(R.string.support_locale).toString().equalsIgnoreCase("fr-CA");
	}

	// Add menu when user click menu button
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The About item is added for every locale.
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ABOUT, 0, R.string.menu_about).setIcon(R.drawable.aboutus).setAlphabeticShortcut('A');
		// mobile site only enable for US
		if (isUSCalcualtor()){
			menu.add(0, MENU_MOBILE, 0, R.string.menu_mobile_site).setIcon(R.drawable.mobilesite).setAlphabeticShortcut('S');
		}
		return true;
	}

	// handle menu on user click.
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retValue = false;
		// Both menu ids start another screen and report the item handled; any other item goes to
		// the default handling.
		switch (item.getItemId()) {
		case MENU_ABOUT:
			gotoAbout();
			retValue = true;
			break;
		case MENU_MOBILE:
			gotoMobileSite();
			retValue = true;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}
	
	/**
	 * Saves the field text as shown, including a trailing separator, so it is restored exactly as
	 * typed.
	 */
	protected void saveFoodValue(EditText tv, String key) {
		setSharedPreferences(key, tv.getText().toString());
	}
	
	  private void gotoActivity() {
		    Intent activityCalculator = new Intent(this, ActivityCalculator.class);
		    startActivity(activityCalculator);
	        finish();
			
		}
	  
      /**
       * Fills the field only when it is empty and something non-empty was saved, so text already
       * in the field is never replaced.
       */
      protected void loadPrevData(EditText tv, String key) {
		
		if (tv.getText().toString().equalsIgnoreCase(""))
		{
			String val = getPreferencesValue(key);
			if (!val.equalsIgnoreCase(""))
			{
				tv.setText(val);		
			}
		}
	}
      
	/**
	 * Only "1" and "2" select those positions; an empty value, "0" or anything else leaves
	 * position 0. The selection is applied to mIntensitySpinner, and the spinner's listener then
	 * copies it into mIntensityPos.
	 */
	protected void loadIntensityData(Spinner intensity, String key) {

		String val = getPreferencesValue(key);
		mIntensitySpinner.setSelection(0);
		if (!val.equalsIgnoreCase("")) {
			if (val.equalsIgnoreCase("1")) {
				mIntensitySpinner.setSelection(1);

			} else if (val.equalsIgnoreCase("2")) {
				mIntensitySpinner.setSelection(2);
			} else {
				mIntensitySpinner.setSelection(0);
			}

		}
	}
	/**
	 * Opens the URL from the mobile_site_url resource with ACTION_VIEW; this screen is not
	 * finished, so Back returns to it.
	 */
	private void gotoMobileSite()
	{ 
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResouceValue(R.string.mobile_site_url)));
		startActivity(myIntent);
	}

	private String getResouceValue(int id)
	{
		return this.resources.getText(id).toString();
	}
	
	/**
	 * Stores the chosen intensity position in the static field and recomputes right away.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		  mIntensityPos = pos;
		  calculatorPV2();
	    }

	    public void onNothingSelected(AdapterView parent) {
	      // Do nothing.
	    }
	}	
	
	public class UnitOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		
	   	/**
	   	 * The new unit position is stored first; onClickCustomizeKey and the separator key read it
	   	 * to decide whether the pound field takes input.
	   	 */
	   	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	   		mUnitPos = pos;
	   		if(isUKCalcualtor()){
				// The stone and pound labels are looked up on each call and exist only in en-GB
				// layouts.
				mlblStone = (TextView)findViewById(R.id.st_lbl);
				mlblLB = (TextView)findViewById(R.id.lb_lbl);
				// Stone mode: the saved kilogram weight is dropped, the labels and pound field are
				// shown, and both fields are refilled from the saved stone and pound text. The
				// kilogram branch below drops the saved stone and pound text instead and hides
				// that field.
				if(mUnitPos==0){
					setSharedPreferences("KEY_WEIGHT", "");
					mlblStone.setVisibility(View.VISIBLE);
					mlblLB.setVisibility(View.VISIBLE);
					mWeightView2.setVisibility(View.VISIBLE);
					mWeightView.setText("");
					mWeightView2.setText("");
					
					mWeightStone = getPreferencesValue("KEY_WEIGHT_STONE");
					mWeight2 = getPreferencesValue("KEY_WEIGHT2");
					 
					
					if(!mWeightStone.equals(null) && !mWeightStone.equalsIgnoreCase("") ){
						mWeightView.setText("");
						mWeightView.append(mWeightStone);
						
					}
					if(!mWeight2.equals(null) && !mWeight2.equalsIgnoreCase("")){
						mWeightView2.setText("");
						mWeightView2.append(mWeight2);
						
					}
					
					
				}else{
					setSharedPreferences("KEY_WEIGHT_STONE", "");
					setSharedPreferences("KEY_WEIGHT2", "");
					mWeightView.setText("");
					mWeight = getPreferencesValue("KEY_WEIGHT");
					if(!mWeight.equals(null) && !mWeight.equalsIgnoreCase("") ){
						mWeightView.setText("");
						mWeightView.append(mWeight);
					}
					mlblStone.setVisibility(View.INVISIBLE);
					mlblLB.setVisibility(View.INVISIBLE);
					mWeightView2.setVisibility(View.INVISIBLE);
				}
	   		}
	   		
	   		if(isCACalcualtor()){
	   			// A Canadian unit change clears the weight when the saved unit differs from the
	   			// new one, so a number typed in one unit is not read as the other. At startup the
	   			// restored position matches the saved one, so the restored weight stays.
	   			String PreKeyValueForUnitPost = getPreferencesValue("KEY_UNIT_POSITION");
	   			if(!PreKeyValueForUnitPost.equals("")){
	   				int preUnitPos = Integer.parseInt(PreKeyValueForUnitPost);
	   					if(preUnitPos != mUnitPos){
			   				setSharedPreferences("KEY_WEIGHT", "");
			   				mWeightView.setText("");
			   		}
		   		}
	   		}
	   		
	   		// The recalculation saves the new unit position, so the next comparison above uses it.
	   		calculatorPV2();
	   	}

	   	public void onNothingSelected(AdapterView parent) {
	      // Do nothing.
	   	}
	}
	
	/**
	 * The name joins a fixed prefix with the locale, app id and version strings. Changing any of
	 * those resources points the screen at a different, initially empty preferences file.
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
	
}
