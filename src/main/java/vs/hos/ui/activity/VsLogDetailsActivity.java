/*
 * Shows one day of a driver's hours-of-service log: carrier, driver, tractor, odometer and
 * distance details, the day's shipments and events as lists, and a 24-hour duty-status grid drawn
 * by the inner LogbookView. The day comes from an index into VsLogBookRecapActivity.dates and
 * becomes startTimestamp and endTimestamp, in seconds and in the driver's time zone; those two
 * fields drive every query and every x coordinate on the chart. Each resume runs InitUI,
 * InitCollection, LoadingUI and LoadingEvent in that order, and the arrow buttons rerun the last
 * three for a neighbouring day. A chart's first draw builds pointList and pointListFilter from
 * stored events; when drawAction is set, CreateFilterList and FillFakePoint rebuild the filtered
 * list, and onDraw plots it and totals hours per status. Removing an event refreshes the events
 * and starts an AdjusterTaskController whose callback resumes the activity again.
 */
package vs.hos.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExportBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogListOnclick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.PointLogbook;
import modelClasses.Shipment;
import modelClasses.export.LogbookCMV;
import modelClasses.requests.AdjusterTaskParams;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.TimeFormatter;

import vs.hos.adapters.VsLogEventsAdapter;
import vs.hos.adapters.VsLogShipmentsAdapter;

public class VsLogDetailsActivity extends AppCompatActivity implements IDelegateAdjusterTaskControl, IDelegateLogListOnclick {

    /**
     * Container for the chart. LoadingUI swaps a fresh LogbookView into it, and
     * RemoveViewFromCanvas hides tagged children of it.
     */
    private RelativeLayout rlChart;
    /**
     * Stroke paint shared by every draw pass. LoadingUI creates it, onDraw recolours it per
     * segment, and a pass that completes sets it back to red at the end.
     */
    Paint brushColorRed;
    /**
     * The chart view attached to rlChart, kept so the next LoadingUI can remove it before adding a
     * new one.
     */
    LogbookView logbookView;
    MotionEvent motionEvent;
    private ViewGroup space;
    private View viewEditLog, viewEditActions;

    private SimpleDateFormat dateFormatter, timeFormatter;

    private ImageView ivEditPoint, ivSearchLocation;
    private EditText etLocation, etTextAreaReason;
    TimeZone timeZone;
    TimeFormatter timeFormatterHour;
    private LinearLayout endDateTimeLinearLayout, llParentParentR3;
    private RelativeLayout startDateRelativeLayout, startTimeRelativeLayout;
    private TextView tvStartDate, tvEndDate, tvTotalSB, tvTotalOff, tvStartTime, tvEndTime, tvTotalD, tvTotalON, tvElapsedTime;
    private Calendar startCalendar, endCalendar;
    /**
     * Edit-mode flags. onDraw reads drawAction, moveAction and upAction, and RemoveViewFromCanvas
     * reads moveAction, remarkAction, assignAction and removeAction; LoadingUI resets upAction to
     * false.
     */
    private boolean moveAction, upAction, drawAction, assignAction, remarkAction, removeAction;
    /**
     * False until the first onDraw of a LogbookView has called refreshDataCollection. LoadingUI
     * clears it, so a newly chosen day reloads its points on the next draw.
     */
    private boolean loadData;
    private GregorianCalendar lastDate;
    private Spinner statusesSpinner;

    private Button btConfirmChanges, btCancelChanges;
    private AlertDialog alertDialogEdit, alertDialogTime;

    /**
     * Unix seconds of the shown day's first and last second (00:00:00 and 23:59:59) in the
     * driver's time zone. After refreshData, endTimestamp is the next midnight instead.
     */
    private long startTimestamp, endTimestamp;
    private double drivenDistance;

    /**
     * Events of the shown day. Several methods replace this list, and CreateFilterList clears it
     * and refills it with one event per status run.
     */
    private List<Event> events;
    /**
     * Last event before the day start and first event after its end, loaded by
     * refreshDataCollection. The first one decides which status the chart shows from midnight
     * until the day's first event.
     */
    private Event beforeOfStarDay, afterEndOfDay;
    private List<Shipment> shipments;
    private Driver activeDriver, coDriver;
    private Calendar date;
    /**
     * Index into VsLogBookRecapActivity.dates for the day shown. It is read from the POSITION
     * extra and moved by the arrow buttons.
     */
    private int positionDates;

    private RecyclerView rvEvents, rvShipments;
    private VsLogEventsAdapter vsLogEventsAdapter;
    private VsLogShipmentsAdapter vsLogShipmentsAdapter;
    private LinearLayoutCompat llShipmentsHeader, llEventsHeader, llTrailers, llAddStatus;

    private MaterialButton mbBack;
    private AppCompatImageButton acivStartArrow, acivEndArrow;

    private MaterialTextView mtvTractorNumber, mtvCarrierName, mtvDriver, mtvStartOdometer, mtvEndOdometer, mtvDistanceDriven, mtvCarrierDot, mtvLogDate, mtvTrailers;
    private LogbookCMV tractor;

    private TextView tvMiles, tvHours, tvDistanceUnit;


    /**
     * Hours per duty status, added up by onDraw. Every draw pass zeroes them first, so repeated
     * passes do not pile up.
     */
    private float totalOFF = 0, totalSB = 0, totalD = 0, totalON = 0;

    /**
     * Long date for the header, built with the app language from LocaleManager. LoadingEvent sets
     * its time zone to the driver's before formatting.
     */
    DateFormat dateFormat = new SimpleDateFormat("EEE, MMMM dd, yyyy", new Locale(LocaleManager.getLanguage()));

    /**
     * Chart geometry in pixels: withCanvas and highCanvas hold the canvas size, withColumn one
     * hour's width and withRow one status row's height. LoadingUI sets them from the container,
     * which may not be laid out yet. Every onDraw sets them again from the canvas using 24
     * columns, and the timestamp-to-x conversions rely on withCanvas.
     */
    float withCanvas = 0, highCanvas = 0, withRow = 0, withColumn = 0;

    /**
     * Co-driver id given to the synthetic points; it stays 0 when MySingleton has no co-driver.
     */
    private int hosCoDriverId = 0;

    private float downX = 0, downY = 0, upX = 0, upY = 0;

    /**
     * Points built from stored events in time order. This includes corner and extension points,
     * which are flagged as middle points.
     */
    List<PointLogbook> pointList;
    /**
     * The list onDraw actually plots. It is built alongside pointList, and CreateFilterList and
     * FillFakePoint rebuild it when drawAction is set.
     */
    List<PointLogbook> pointListFilter;
    /**
     * Set to true once any event of the day, or the event before the day, is judged automatic
     * driving by EventBL. Nothing in this class sets it back to false.
     */
    private boolean existAutomaticDriving = false;
    private boolean existChange = false;

    /**
     * Path effect handed to the blue segments in onDraw; those segments reset to no effect when a
     * black segment is drawn.
     */
    private DashPathEffect dashPathEffect;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_log_details);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.log_details);

    }

    /**
     * Rebuilds the whole screen on every resume, in a fixed order. InitUI picks the day and its
     * bounds, InitCollection loads data for those bounds, LoadingUI binds views and adds a new
     * chart, and LoadingEvent fills the views. Returning from VsAddEditStatusActivity, or an
     * adjuster callback, therefore shows fresh data.
     */
    @Override protected void onResume() {
        super.onResume();

        InitUI();
        InitCollection();
        LoadingUI();
        LoadingEvent();

    }


    /**
     * Finishes explicitly and plays the slide-right animation, the reverse of the one used when
     * this screen opens VsAddEditStatusActivity.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();

        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow goes through onBackPressed, so it gets the same finish and
        // animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void InitUI() {


        // A missing extra falls back to the first date in the list.
        positionDates = getIntent().getIntExtra("POSITION", 0);

        activeDriver = MySingleton.getInstance().getActiveDriver();
        coDriver = MySingleton.getInstance().getCoDriver();

        if (coDriver != null) hosCoDriverId = coDriver.getHosDriverId();

        // The static dates list owned by VsLogBookRecapActivity must contain this index, otherwise
        // get throws before any view is filled.
        Long time = VsLogBookRecapActivity.dates.get(positionDates);

        // Midnight is computed in the driver's zone, not the device's. For example, a stored time
        // of 15:20 becomes 00:00:00 and then 23:59:59 of the same date. Milliseconds are not
        // reset, but the division by 1000 drops them.
        date = new GregorianCalendar(TimeZone.getTimeZone(activeDriver.TimeZone()));
        date.setTimeInMillis(time);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);

        startTimestamp = date.getTimeInMillis() / 1000;

        date.set(Calendar.HOUR_OF_DAY, 23);
        date.set(Calendar.MINUTE, 59);
        date.set(Calendar.SECOND, 59);

        endTimestamp = date.getTimeInMillis() / 1000;

        // Collects tractor number and VIN here; InitCollection then has ExportBL add odometer and
        // distance values for the day.
        tractor = new LogbookCMV();

        tractor.setNumber(MySingleton.getInstance().getVehicleProfile().getTractorNumber());
        tractor.setVin(MySingleton.getInstance().getVehicleProfile().getTractorVin());

        // If the ELD record has automatic location set to 1, it is switched to 0 and saved. Any
        // failure, including a missing ELD object, is only logged to Crashlytics.
        try {

            if (MySingleton.getInstance().getEld().getAutomaticLocation() == 1) {
                MySingleton.getInstance().getEld().setAutomaticLocation(0);
                EldBL.AddEld(MySingleton.getInstance().getEld());
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }


    }

    private void InitCollection() {
        // Loads shipments in ascending order and events for the day's bounds. ExportBL then fills
        // the tractor's start and end odometer and today's distance from those same events, so
        // these calls must follow the bounds being set.
        shipments = ShipmentBL.GetShipmentsForADay(MySingleton.getInstance().getActiveDriver().getHosDriverId(), "ASC", startTimestamp, endTimestamp);
        events = EventBL.GetEventsByTimestamps(MySingleton.getInstance().getActiveDriver().getHosDriverId(), startTimestamp, endTimestamp);
        ExportBL.SetOdometerInformation(events, tractor, startTimestamp, endTimestamp, activeDriver.getHosDriverId());
        ExportBL.SetDistanceTodayInformation(events, tractor, startTimestamp, endTimestamp, activeDriver.getHosDriverId());
        // The point lists start empty here; the chart fills them on its first draw through
        // refreshDataCollection.
        pointList = new ArrayList<PointLogbook>();
        pointListFilter = new ArrayList<PointLogbook>();
    }


    private void LoadingUI() {
        mtvCarrierName = (MaterialTextView) findViewById(R.id.mtvCarrierName);
        mtvCarrierDot = (MaterialTextView) findViewById(R.id.mtvCarrierDot);

        acivStartArrow = (AppCompatImageButton) findViewById(R.id.acivStartArrow);
        mtvLogDate = (MaterialTextView) findViewById(R.id.mtvLogDate);
        acivEndArrow = (AppCompatImageButton) findViewById(R.id.acivEndArrow);

        mtvDriver = (MaterialTextView) findViewById(R.id.mtvDriver);

        mtvTractorNumber = (MaterialTextView) findViewById(R.id.mtvTractorNumber);
        llTrailers = (LinearLayoutCompat) findViewById(R.id.llTrailers);
        mtvTrailers = (MaterialTextView) findViewById(R.id.mtvTrailers);

        mtvStartOdometer = (MaterialTextView) findViewById(R.id.mtvStartOdometer);
        mtvEndOdometer = (MaterialTextView) findViewById(R.id.mtvEndOdometer);
        mtvDistanceDriven = (MaterialTextView) findViewById(R.id.mtvDrivenDistancen);

        llShipmentsHeader = (LinearLayoutCompat) findViewById(R.id.llShipmentsHeader);
        rvShipments = (RecyclerView) findViewById(R.id.rvShipments);

        llEventsHeader = (LinearLayoutCompat) findViewById(R.id.llEventsHeader);
        rvEvents = (RecyclerView) findViewById(R.id.rvEvents);

        llAddStatus = (LinearLayoutCompat) findViewById(R.id.llAddStatus);

        mbBack = (MaterialButton) findViewById(R.id.mbBack);


        tvMiles = (TextView) findViewById(R.id.tvMiles);
        tvHours = (TextView) findViewById(R.id.tvHours);
        tvDistanceUnit = (TextView) findViewById(R.id.tvDistanceUnit);

        rlChart = findViewById(R.id.chart_layout);
        llParentParentR3 = findViewById(R.id.llParentParentR3);

        tvTotalOff = findViewById(R.id.tvTotalOff);
        tvTotalSB = findViewById(R.id.tvTotalSB);
        tvTotalD = findViewById(R.id.tvTotalD);
        tvTotalON = findViewById(R.id.tvTotalON);

        // Removing the previous LogbookView keeps a single chart in the container when the arrows
        // load another day.
        if (logbookView != null) rlChart.removeView(logbookView);
        logbookView = new LogbookView(this);
        rlChart.addView(logbookView);

        brushColorRed = new Paint();
        brushColorRed.setColor(Color.RED);
        brushColorRed.setStrokeWidth(5);

        // These values are provisional, because the container can report 0 before layout; onDraw
        // recomputes them from the real canvas.
        withCanvas = rlChart.getWidth();
        highCanvas = rlChart.getHeight();
        withRow = highCanvas / 4;
        withColumn = withCanvas / 23;

        upAction = false;
        // Clearing loadData makes the new view's first draw load the selected day's points.
        loadData = false;

    }


    private void LoadingEvent() {

        // Enables or disables the arrows for the current index before any listener can move it.
        checkEnableArrowButtons();
        // Writes the index back into the intent, because InitUI reads POSITION on the next
        // onResume; the screen then stays on the day the arrows reached.
        getIntent().putExtra("POSITION", positionDates);


        // This date keeps the stored time of day. The header uses it, and refreshData later
        // derives midnight from it.
        Long time = VsLogBookRecapActivity.dates.get(positionDates);
        date = new GregorianCalendar(TimeZone.getTimeZone(activeDriver.TimeZone()));
        date.setTimeInMillis(time);

        dateFormat.setTimeZone(date.getTimeZone());
        mtvLogDate.setText(dateFormat.format(date.getTime()));
        mtvLogDate.requestFocus();


        // Previous day. checkEnableArrowButtons disables this button at index 0, which keeps the
        // index in range. The handler recomputes the bounds the same way InitUI does and reruns
        // the load chain, so LoadingEvent registers these listeners again on every move.
        acivStartArrow.setOnClickListener(v -> {

            positionDates -= 1;

            Long time1 = VsLogBookRecapActivity.dates.get(positionDates);
            date = new GregorianCalendar(TimeZone.getTimeZone(activeDriver.TimeZone()));
            date.setTimeInMillis(time1);
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);

            startTimestamp = date.getTimeInMillis() / 1000;

            date.set(Calendar.HOUR_OF_DAY, 23);
            date.set(Calendar.MINUTE, 59);
            date.set(Calendar.SECOND, 59);

            endTimestamp = date.getTimeInMillis() / 1000;

            InitCollection();
            LoadingUI();
            LoadingEvent();

        });

        // Next day, mirroring the previous-day handler; the button is disabled at the last index
        // of dates.
        acivEndArrow.setOnClickListener(v -> {

            positionDates += 1;

            Long time1 = VsLogBookRecapActivity.dates.get(positionDates);
            date = new GregorianCalendar(TimeZone.getTimeZone(activeDriver.TimeZone()));
            date.setTimeInMillis(time1);
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);

            startTimestamp = date.getTimeInMillis() / 1000;

            date.set(Calendar.HOUR_OF_DAY, 23);
            date.set(Calendar.MINUTE, 59);
            date.set(Calendar.SECOND, 59);

            endTimestamp = date.getTimeInMillis() / 1000;

            InitCollection();
            LoadingUI();
            LoadingEvent();

        });

        mtvCarrierName.setText(MySingleton.getInstance().getHosAppClient().getCarrierName());
        // The DOT label shows the client id from getHosClientId as text.
        mtvCarrierDot.setText(String.valueOf(MySingleton.getInstance().getHosAppClient().getHosClientId()));

        mtvDriver.setText(MySingleton.getInstance().getActiveDriver().getFirstName() + " " + MySingleton.getInstance().getActiveDriver().getLastName());

        mtvStartOdometer.setText(String.valueOf(tractor.getStartOdometer()));
        mtvEndOdometer.setText(String.valueOf(tractor.getEndOdometer()));
        // Distance is rounded to two decimals by round, for example 123.456 shows as 123.46.
        mtvDistanceDriven.setText(String.valueOf(round(tractor.getDistanceToday())));

        refreshShipments();
        refreshEvents();

        llAddStatus.setOnClickListener(v -> {

            // Passes the stored time of the shown day as EVENT_DATE. When that screen closes,
            // onResume reloads this one.
            startActivity(new Intent(this, VsAddEditStatusActivity.class).putExtra("EVENT_DATE", VsLogBookRecapActivity.dates.get(positionDates)));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        });


        mbBack.setOnClickListener(v -> {

            onBackPressed();

        });

    }


    /**
     * Callback of the AdjusterTaskController started by eventOnRemoveClick. Rerunning onResume
     * reloads all data and draws a new chart.
     */
    @Override
    public void onAdjustedTask() {
        onResume();
    }


    /**
     * Inner view that draws the grid and the status line. It reads the outer activity's geometry,
     * point lists and totals, and writes the total TextViews from inside onDraw.
     */
    public class LogbookView extends View {

        Canvas canvas;
        Bitmap logbookBitmap = null;


        public LogbookView(Context context) {
            super(context);
        }


        public Canvas getCanvas() {
            return canvas;
        }


        public void setCanvas(Canvas canvas) {
            this.canvas = canvas;
        }


        /**
         * Writes a PNG of llParentParentR3's drawing cache (the whole enclosing layout, not only
         * this view) to a file named with the current milliseconds in the HOS album directory, and
         * returns that bitmap. It replaces logbookBitmap, and an IOException returns null.
         */
        public Bitmap getChartBitmap() {

            try {

                String fileName = String.format("Logbook_%d.png", System.currentTimeMillis());
                File chartImage = new File(Utils.getAlbumStorageDirHOS(), fileName);

                FileOutputStream out = new FileOutputStream(chartImage);

                llParentParentR3.buildDrawingCache();
                logbookBitmap = llParentParentR3.getDrawingCache();

                logbookBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

            } catch (IOException ex) {
                return null;
            }

            return logbookBitmap;

        }


        /**
         * Measures the text at size 48 and scales the size linearly so the text spans
         * desiredWidth. For example, if "02:30" measures 100 px at 48 and 50 px is wanted, the
         * size becomes 48 * 50 / 100 = 24.
         */
        private void setTextSizeForWidth(Paint paint, float desiredWidth, String text) {
            final float testTextSize = 48f;

            paint.setTextSize(testTextSize);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            float desiredTextSize = testTextSize * desiredWidth / bounds.width();
            paint.setTextSize(desiredTextSize);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            try {

                timeFormatterHour = new TimeFormatter();

                this.canvas = canvas;
                withCanvas = canvas.getWidth();
                highCanvas = canvas.getHeight();
                withColumn = withCanvas / 24;
                withRow = highCanvas / 4;



                totalOFF = 0;
                totalSB = 0;
                totalD = 0;
                totalON = 0;

                tvTotalOff.setText("00:00");
                tvTotalSB.setText("00:00");
                tvTotalD.setText("00:00");
                tvTotalON.setText("00:00");



                // Created once, at canvas size; the drawing itself goes onto the canvas passed in,
                // not into this bitmap.
                if (logbookBitmap == null)
                    logbookBitmap = Bitmap.createBitmap(
                            (int) withCanvas,
                            (int) highCanvas,
                            Bitmap.Config.ARGB_8888);


                // Points are built only on the view's first pass; later passes reuse pointList and
                // pointListFilter.
                if (!loadData) {
                    refreshDataCollection();
                    loadData = true;
                }

                Paint brushColor = new Paint();
                brushColor.setARGB(255, 10, 10, 10);

                // Stroke style makes the duration labels render as outlined glyphs.
                Paint brushText = new Paint();
                brushText.setARGB(255, 10, 10, 10);
                brushText.setStyle(Paint.Style.STROKE);

                // Hour columns
                for (int i = 0; i < 24; i++) {
                    // Draws a vertical line at withColumn * i for i from 0 to 23, so the first one
                    // sits at x 0 and no line is drawn at the right edge. With a width of 960, the
                    // lines fall every 40 px.
                    float CALC_TOP = 0;
                    float CALC_TOP_X = 0;
                    float CALC_BOTTOM = highCanvas;

                    if (i == 0) {
                        CALC_TOP = 0;
                        CALC_TOP_X = 0;
                        CALC_BOTTOM = highCanvas;
                    } else {
                        CALC_TOP = withColumn * i;
                        CALC_TOP_X = withColumn * i;
                        CALC_BOTTOM = highCanvas;
                    }

                    canvas.drawLine(CALC_TOP, 0, CALC_TOP_X, CALC_BOTTOM, brushColor);
                }

                // Status rows
                for (int i = 0; i < 5; i++) {
                    // Draws five horizontal lines at 0, withRow, 2 * withRow, 3 * withRow and 4 *
                    // withRow, the last of which is the bottom edge; the grid therefore has four
                    // status rows.
                    float x1, x1End, y, yEnd;


                    if (i == 0) {
                        x1 = 0;
                        x1End = withCanvas;
                        y = 0;
                        yEnd = 0;

                    } else {
                        x1 = 0;
                        x1End = withCanvas;
                        y = withRow * i;
                        yEnd = withRow * i;
                    }

                    canvas.drawLine(x1, y, x1End, yEnd, brushColor);
                }


                // Quarter-hour ticks are withRow / 5 long and the half-hour tick withRow / 4. With
                // withRow 50 and withColumn 40, ticks 10 px and 12.5 px long fall at 10, 20 and 30
                // px into each hour.
                float sizeCenterLine = withRow / 5;

                float oneForthRow = withRow / 4;
                float oneForthColumn = withColumn / 4;
                float startRow = 0, endRow = 0;
                int row = 4;
                int col = 24;

                // Quarter-hour ticks in every cell
                for (int i = 0; i < row; i++) {

                    for (int j = 0; j < col; j++) {

                        // The first cell draws its ticks from y 0, which is what the general
                        // branch would also give for row 0.
                        if (i == 0 && j == 0) {
                            canvas.drawLine(oneForthColumn * 1, i, oneForthColumn * 1, sizeCenterLine, brushColor);
                            canvas.drawLine(oneForthColumn * 2, i, oneForthColumn * 2, oneForthRow, brushColor);
                            canvas.drawLine(oneForthColumn * 3, i, oneForthColumn * 3, sizeCenterLine, brushColor);
                        } else {


                            startRow = withRow * i;
                            endRow = startRow + sizeCenterLine;

                            float centerRow = startRow + oneForthRow;

                            canvas.drawLine(oneForthColumn + (withColumn * j), startRow, oneForthColumn + (withColumn * j), endRow, brushColor);
                            canvas.drawLine(oneForthColumn * 2 + (withColumn * j), startRow, oneForthColumn * 2 + (withColumn * j), centerRow, brushColor);
                            canvas.drawLine(oneForthColumn * 3 + (withColumn * j), startRow, oneForthColumn * 3 + (withColumn * j), endRow, brushColor);
                        }

                    }


                }


                float startY, startX, endY, endX;
                int code = -1;


                // With drawAction set, and neither upAction nor moveAction, the raw pointList is
                // drawn in red. A dot marks each point whose code differs from the previous one;
                // prevCode starts at 0, so the first point gets a dot unless its code is 0.
                if (drawAction) {

                    Paint brush = new Paint();
                    brush.setStyle(Paint.Style.FILL);
                    brush.setColor(Color.parseColor("#4CAF50"));

                    int prevCode = 0;


                    for (int i = 0; i < pointList.size() - 1; i++) {
                        if (!upAction && !moveAction && drawAction) {
                            startY = pointList.get(i).getCoordinates().y;
                            startX = pointList.get(i).getCoordinates().x;

                            endX = pointList.get(i + 1).getCoordinates().x;
                            endY = pointList.get(i + 1).getCoordinates().y;

                            code = pointList.get(i).getEventCode();

                            canvas.drawLine(startX, startY, endX, endY, brushColorRed);


                            if (code != prevCode)
                                canvas.drawCircle(startX, startY, 5, brush);
                            prevCode = code;

                        }
                    }

                }



                // Rebuilding in this order matters: CreateFilterList produces a fresh list, and
                // FillFakePoint then inspects that list's first point to add the lead-in from
                // midnight.
                if (!moveAction && drawAction) {
                    CreateFilterList();
                    FillFakePoint();
                }


                Paint brush = new Paint();
                brush.setStyle(Paint.Style.FILL);
                brush.setColor(Color.parseColor("#4CAF50"));

                // Reset from a hex string; every segment below overwrites the colour again.
                brushColorRed.setColor(Color.parseColor("#EAEAEA"));

                String strCalc = "";

                // Each adjacent pair of points is one segment: horizontal when both sit on the
                // same row, vertical at a status change.
                for (int i = 0; i < pointListFilter.size() - 1; i++) {

                    PointLogbook startPoint = pointListFilter.get(i);
                    PointLogbook endPoint = pointListFilter.get(i + 1);

                    Coordinates startCoord = startPoint.getCoordinates();
                    Coordinates endCoord = endPoint.getCoordinates();

                    int currentCode = startPoint.getEventCode();

                    float middleX = (startCoord.x + endCoord.x) / 2;
                    float middleY = (startCoord.y + endCoord.y) / 2;


                    // A segment starting at a non-middle point of event type 3 with code 1 or 2 is
                    // drawn blue with the path effect. Other segments are drawn solid black with a
                    // green dot. For type 3 with any other code, the paint keeps whatever the
                    // previous segment set.
                    if (startPoint.getEventType() == 3 && !startPoint.isMiddlePoint()) {
                        if (startPoint.getEventCode() == 1) {

                            brushColorRed.setARGB(255, 27, 119, 193);
                            brushColorRed.setPathEffect(dashPathEffect);


                        } else if (startPoint.getEventCode() == 2) {
                            brushColorRed.setARGB(255, 27, 119, 193);
                            brushColorRed.setPathEffect(dashPathEffect);

                        }

                    } else {

                        brush.setColor(Color.GREEN);

                        brushColorRed.setColor(Color.BLACK);
                        brushColorRed.setPathEffect(null);
                    }


                    canvas.drawLine(startCoord.x, startCoord.y, endCoord.x, endCoord.y, brushColorRed);
                    canvas.drawCircle(startCoord.x, startCoord.y, 5, brush);


                    // Only segments whose two ends share an event code are labelled and counted.
                    // The vertical segments at status changes join different codes, so their
                    // zero-length time is skipped.
                    if (currentCode == endPoint.getEventCode()) {
                        brushText.setColor(Color.BLACK);

                        // The label is the time between the two ends, formatted by the point with
                        // TimeFormatter and sized to span 50 px.
                        String formattedDiff = endPoint.getTimeDiff(timeFormatterHour, startPoint.getTimestamp());

                        setTextSizeForWidth(brushText, 50, formattedDiff);
                        canvas.drawText(formattedDiff, middleX - 12, middleY - 8, brushText);


                        // Elapsed hours of the segment. For example, 08:00 to 10:30 is 9000 s /
                        // 3600 = 2.5; with code 1 this adds 2.5 to totalOFF and rewrites the OFF
                        // label.
                        float diffHours = (float) ((endPoint.getTimestamp() - startPoint.getTimestamp()) / 3600.0);

                        // Accumulate the segment duration per duty status
                        switch (currentCode) {

                            case 1:

                                totalOFF += diffHours;

                                strCalc = timeFormatterHour.getFormattedValue(totalOFF);
                                tvTotalOff.setText(strCalc);

                                break;
                            case 2:

                                totalSB += diffHours;

                                strCalc = timeFormatterHour.getFormattedValue(totalSB);
                                tvTotalSB.setText(strCalc);

                                break;
                            case 3:

                                totalD += diffHours;

                                strCalc = timeFormatterHour.getFormattedValue(totalD);
                                tvTotalD.setText(strCalc);
                                break;
                            case 4:

                                totalON += diffHours;

                                strCalc = timeFormatterHour.getFormattedValue(totalON);
                                tvTotalON.setText(strCalc);
                                break;
                        }

                    }

                }


                // The last segment gets special treatment: its end may move to the current time,
                // and it receives an end dot and a label the loop above does not draw.
                if (pointListFilter.size() > 1) {

                    long now = System.currentTimeMillis() / 1000;

                    PointLogbook startPoint = pointListFilter.get(pointListFilter.size() - 2);
                    PointLogbook endPoint = pointListFilter.get(pointListFilter.size() - 1);

                    // If the last point is a middle point, has the same status name as the one
                    // before, and the current time lies inside the day, its end moves to the
                    // current time whenever that is further right. Because onDraw keeps
                    // invalidating, the line grows as the clock advances; with a width of 960,
                    // 14:00 puts it at x 560.
                    if (endPoint.isMiddlePoint()) {

                        if (startPoint.getEventName().equals(endPoint.getEventName()) && startTimestamp <= now && now < endTimestamp) {
                            float endX1 = GetXFromTimestamp(now, startTimestamp);

                            if (endX1 > startPoint.getCoordinates().x) {
                                endPoint.setCoordinates(new Coordinates(endX1, startPoint.getCoordinates().y));
                                endPoint.setTimestamp(now);

                                // Writes into pointList at the index of pointListFilter's last
                                // entry, so both lists hold the moved end point at that position.
                                pointList.set(pointListFilter.size() - 1, endPoint);
                                pointListFilter.set(pointListFilter.size() - 1, endPoint);
                            }
                        }

                    }

                    Coordinates startCoord = startPoint.getCoordinates();
                    Coordinates endCoord = endPoint.getCoordinates();

                    float middleX = (startCoord.x + endCoord.x) / 2;
                    float middleY = (startCoord.y + endCoord.y) / 2;

                    // The end dot and the final label. The text size is whatever the last
                    // setTextSizeForWidth call left, or the paint default when no segment was
                    // labelled in this pass.
                    canvas.drawCircle(endCoord.x, endCoord.y, 5, brush);

                    brushText.setColor(Color.BLACK);

                    String formattedDiff = endPoint.getTimeDiff(timeFormatterHour, startPoint.getTimestamp());
                    canvas.drawText(formattedDiff, middleX - 12, middleY - 8, brushText);

                }


                // Leaves the shared paint red for the raw drawing and for the next pass.
                brushColorRed.setColor(Color.RED);


                // Calling invalidate from onDraw schedules another pass right away, so the view
                // redraws continuously while it is shown.
                invalidate();

            } catch (Exception ex) {
                // An exception ends the pass early and is logged both to Crashlytics and to a
                // local log file; invalidate is then skipped, so continuous redrawing stops until
                // something else invalidates the view.
                FirebaseCrashlytics.getInstance().log("LogbookActivity.OnDraw: " + ex.getMessage());
                Utils.CreateLogFile("LogbookNewFragment.OnDraw: "+ex.getMessage());
            }

        }


    }


    /**
     * Returns the first event after index whose code differs from event's and whose x is at or
     * right of xPosition. The loop bound size - 1 keeps the last event from ever being returned,
     * and null comes back when nothing matches or when the lookup throws.
     */
    private Event getNextChangeEvent(Event event, int index,int xPosition) {


        try {

            for (int e = index + 1; e < events.size() - 1; e++) {
                Event evtRefill = events.get(e);

                float xEvt=  GetXFromTimestamp(evtRefill.getTimestamp(), startTimestamp);

               if (event.getEventCode() != evtRefill.getEventCode() && xEvt>=xPosition)
                    return evtRefill;
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log("VsLogDetailsActivity.getNextChangeEvent: " + ex.getMessage());
        }


        return null;
    }


    /**
     * Point version of the same search in pointList, used by CreateFilterList to find where a
     * status run ends. The last point is never examined because of the size - 1 bound, and null
     * means no change was found or the lookup failed.
     */
    private PointLogbook getNextChangeEvent(PointLogbook point, int index) {


        try {

            for (int e = index + 1; e < pointList.size() - 1; e++) {
                PointLogbook evtRefill = pointList.get(e);

                if (point.getEventCode() != evtRefill.getEventCode() && evtRefill.getCoordinates().x >= point.getCoordinates().x)
                    return evtRefill;
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log("VsLogDetailsActivity.getNextChangeEvent: " + ex.getMessage());
        }

        return null;
    }


    private void refreshDataCollection() {

        // Works only with an active driver; otherwise the lists and events stay as they were.
        if (activeDriver != null) {

            existChange = false;

            // Hides tagged overlay views and empties both point lists before reloading, so points
            // from an earlier load cannot mix in.
            RemoveViewFromCanvas();
            pointList.clear();
            pointListFilter.clear();


            events = EventBL.GetEventsByTimestamps(activeDriver.getHosDriverId(),
                    startTimestamp, endTimestamp);

            // The neighbours of the day decide the status at midnight; the before-event is passed
            // on as a clone() rather than the stored instance.
            beforeOfStarDay = EventBL.GetBefore(activeDriver.getHosDriverId(), startTimestamp);
            afterEndOfDay = EventBL.GetAfter(activeDriver.getHosDriverId(), endTimestamp);

            Event before=beforeOfStarDay != null ? (Event) beforeOfStarDay.clone() : null;
            CreatePointListFromEvent(before);


        }

    }


    /**
     * Maps a point back to an Event: the point id goes into additional data and the point's event
     * name into the new driver status. On an exception the partly filled event is still returned.
     */
    private Event CreateEventFromPointLogbook(PointLogbook point) {

        Event event = new Event();

        try {


            event.setEventType(point.getEventType());
            event.setEventCode(point.getEventCode());
            event.setEventOrigin(point.getEventOrigin());
            event.setEventStatus(point.getEventStatus());
            event.setTimestamp(point.getTimestamp());
            event.setNewDriverStatus(point.getEventName());
            event.setHosHeaderId(point.getHosHeaderId());
            event.setAdditionalData(point.getIdPoint());
            event.setRemark(point.getRemark());
            event.setDriverLocationDesc(point.getLocation());
            event.setDurationTime(point.getDurationTime());
            event.setHosDriverId(point.getHosDriverId());


        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log("VsLogDetailsActivity.CreateEventFromPointLogbook: " + ex.getMessage());
        }

        return event;

    }


    /**
     * Builds pointList and pointListFilter together in time order. Each event with a nonzero code
     * gives a point at its own time and row, and at each status change a middle point at the new x
     * on the old row forms the step. The line starts at midnight, and after the last event an
     * extension point runs to now, capped at the day end. With no events, a single flat segment
     * runs from midnight to now: OFF when there is no earlier event, otherwise the status of the
     * event before the day. beforeDay is the status in force at midnight.
     */
    private void CreatePointListFromEvent(Event beforeDay) {

        try {

            long now = System.currentTimeMillis() / 1000;

            // The chart never goes past the end of the selected day
            if (endTimestamp < now)
                now = endTimestamp;

            // A null or empty event list falls through to the two no-event branches below.
            if (events != null && events.size() > 0) {

                Event previousEvent = beforeDay;

                for (int e = 0; e < events.size(); e++) {

                    Event event = events.get(e);


                    if (!existAutomaticDriving)
                        existAutomaticDriving = EventBL.isEventDrivingAutomatic(event);


                    // Code 0 events are skipped and not remembered as previousEvent, so the next
                    // event is compared with the last event that did produce a point.
                    if (event.getEventCode() == 0)
                        continue;

                    // Events timed before startTimestamp get x 0 from GetXFromTimestamp.
                    PointLogbook currentPoint = CreatePointLogbookFromEvent(event);


                    // This branch handles every later event once an earlier one has drawn a
                    // point, and the last event also gets the extension to now.
                    if (e != 0 && previousEvent != null) {

                        if (e == events.size() - 1) {

                            // A status change on the last event first adds the corner point on the
                            // previous row, as the branch for earlier events does, but here its
                            // header id is -1.
                            if (event.getEventType() != previousEvent.getEventType() || event.getEventCode() != previousEvent.getEventCode()) {

                                // The corner takes its row from the last point added, so it needs
                                // at least one point and is skipped for events before the day.
                                if (event.getTimestamp() >= startTimestamp && pointListFilter.size() > 0) {

                                    PointLogbook prevPoint = pointListFilter.get(pointListFilter.size() - 1);

                                    Coordinates newCoord = new Coordinates(currentPoint.getCoordinates().x, prevPoint.getCoordinates().y);

                                    PointLogbook middlePoint = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                                    middlePoint.setCoordinates(newCoord);
                                    middlePoint.setMotionAction(MotionEvent.ACTION_DOWN);
                                    middlePoint.setEventType(prevPoint.getEventType());
                                    middlePoint.setEventCode(prevPoint.getEventCode());
                                    middlePoint.setEventOrigin(prevPoint.getEventOrigin());
                                    middlePoint.setEventStatus(prevPoint.getEventStatus());
                                    middlePoint.setEventName(prevPoint.getEventName());
                                    middlePoint.setMiddleY(prevPoint.getMiddleY());
                                    middlePoint.setTimestamp(currentPoint.getTimestamp());
                                    middlePoint.setIsMiddlePoint(true);
                                    middlePoint.setHosHeaderId(-1);
                                    middlePoint.setRemark(prevPoint.getRemark());
                                    middlePoint.setLocation(prevPoint.getLocation());
                                    middlePoint.setDurationTime(prevPoint.getDurationTime());

                                    pointList.add(middlePoint);
                                    pointListFilter.add(middlePoint);

                                }

                            }


                            // The extension is added only when now, capped at endTimestamp, lies
                            // right of the last event; otherwise the line ends at the event
                            // itself. For example, with the last event ON at 13:00, now 14:00 and
                            // a width of 960, the ON point sits at x 520 and the extension at x
                            // 560.
                            float evtX = GetXFromTimestamp(now, startTimestamp);

                            if (evtX > currentPoint.getCoordinates().x) {

                                Coordinates newCoord = new Coordinates(evtX, currentPoint.getCoordinates().y);
                                PointLogbook newPoint = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                                newPoint.setCoordinates(newCoord);
                                newPoint.setMotionAction(MotionEvent.ACTION_DOWN);
                                newPoint.setEventType(currentPoint.getEventType());
                                newPoint.setEventCode(currentPoint.getEventCode());
                                newPoint.setEventOrigin(currentPoint.getEventOrigin());
                                newPoint.setEventStatus(currentPoint.getEventStatus());
                                newPoint.setEventName(currentPoint.getEventName());

                                newPoint.setMiddleY(currentPoint.getMiddleY());
                                newPoint.setTimestamp(now);
                                newPoint.setIsMiddlePoint(true);
                                newPoint.setRemark(currentPoint.getRemark());
                                newPoint.setLocation(currentPoint.getLocation());
                                newPoint.setDurationTime(currentPoint.getDurationTime());

                                pointList.add(currentPoint);
                                pointListFilter.add(currentPoint);

                                pointList.add(newPoint);
                                pointListFilter.add(newPoint);
                            } else {

                                pointList.add(currentPoint);
                                pointListFilter.add(currentPoint);
                            }


                        } else {


                            // For an event that is neither first nor last, a status change adds
                            // the corner point, then the event's own point follows.
                            if (event.getEventType() != previousEvent.getEventType() || event.getEventCode() != previousEvent.getEventCode()) {

                                if (event.getTimestamp() >= startTimestamp && pointListFilter.size() > 0) {


                                    PointLogbook prevPoint = pointListFilter.get(pointListFilter.size() - 1);
                                    PointLogbook middlePoint = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                                    middlePoint.setCoordinates(new Coordinates(currentPoint.getCoordinates().x, prevPoint.getCoordinates().y));
                                    middlePoint.setMotionAction(MotionEvent.ACTION_DOWN);
                                    middlePoint.setEventType(prevPoint.getEventType());
                                    middlePoint.setEventCode(prevPoint.getEventCode());
                                    middlePoint.setEventOrigin(prevPoint.getEventOrigin());
                                    middlePoint.setEventStatus(prevPoint.getEventStatus());
                                    middlePoint.setEventName(prevPoint.getEventName());
                                    middlePoint.setMiddleY(prevPoint.getMiddleY());
                                    middlePoint.setTimestamp(currentPoint.getTimestamp());
                                    middlePoint.setIsMiddlePoint(true);
                                    middlePoint.setRemark(prevPoint.getRemark());
                                    middlePoint.setLocation(prevPoint.getLocation());
                                    middlePoint.setDurationTime(prevPoint.getDurationTime());
                                    // Unlike the last-event corner, this one copies the previous
                                    // point's driver id and keeps the default header id.
                                    middlePoint.setHosDriverId(prevPoint.getHosDriverId());

                                    pointList.add(middlePoint);
                                    pointListFilter.add(middlePoint);

                                }

                            }

                            pointList.add(currentPoint);
                            pointListFilter.add(currentPoint);
                        }


                    } else {

                        // First drawn event, with no status known from before the day.
                        if (previousEvent == null) {

                            // If the day starts after midnight with a status other than OFF, OFF
                            // is assumed from midnight to that event: two synthetic middle points
                            // on row withRow / 2, then the event point. For example, ON at 06:00
                            // with a width of 960 gives OFF at x 0 and x 240, then ON at x 240.
                            if (event.getEventCode() != 1 && event.getTimestamp() > startTimestamp) {
                                Coordinates newCoord = new Coordinates(0, withRow / 2);
                                PointLogbook firstPoint = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                                firstPoint.setCoordinates(newCoord);
                                firstPoint.setMotionAction(MotionEvent.ACTION_DOWN);
                                firstPoint.setEventType(Core.EventType.DUTY_STATUS.getCode());
                                firstPoint.setEventCode(1);
                                firstPoint.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                                firstPoint.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                                firstPoint.setEventName("OFF");
                                firstPoint.setMiddleY(withRow / 2);
                                firstPoint.setTimestamp(startTimestamp);
                                firstPoint.setHosHeaderId(-1);
                                firstPoint.setIsMiddlePoint(true);

                                float firstX = GetXFromTimestamp(event.getTimestamp(), startTimestamp);


                                Coordinates newCoord1 = new Coordinates(firstX, withRow / 2);
                                PointLogbook endPoint = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                                endPoint.setCoordinates(newCoord1);
                                endPoint.setMotionAction(MotionEvent.ACTION_DOWN);
                                endPoint.setEventType(Core.EventType.DUTY_STATUS.getCode());
                                endPoint.setEventCode(1);
                                endPoint.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                                endPoint.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                                endPoint.setEventName("OFF");
                                endPoint.setMiddleY(withRow / 2);
                                endPoint.setTimestamp(event.getTimestamp());
                                endPoint.setIsMiddlePoint(true);

                                pointList.add(firstPoint);
                                pointList.add(endPoint);
                                pointList.add(currentPoint);

                                pointListFilter.add(firstPoint);
                                pointListFilter.add(endPoint);
                                pointListFilter.add(currentPoint);


                            } else if (event.getTimestamp() >= startTimestamp) {

                                // An OFF first event is pulled back to midnight so the line starts
                                // at the left edge; any other status reaches here only when it
                                // starts exactly at midnight.
                                currentPoint.setCoordinates(new Coordinates(0, currentPoint.getCoordinates().y));
                                currentPoint.setTimestamp(startTimestamp);

                                pointList.add(currentPoint);
                                pointListFilter.add(currentPoint);

                            }

                        } else {


                            // An event exists before the day. This branch handles the day's first
                            // event when it keeps that status, or when it is itself earlier than
                            // the day start; an earlier event adds no point here.
                            if (event.getEventType() == previousEvent.getEventType() && event.getEventCode() == previousEvent.getEventCode() || event.getTimestamp() < startTimestamp) {

                                // OFF continuing OFF: the event's point moves to x 0 and midnight,
                                // becoming the start of the line.
                                if (event.getEventCode() == 1 && event.getTimestamp() >= startTimestamp) {

                                    currentPoint.setCoordinates(new Coordinates(0, currentPoint.getCoordinates().y));
                                    currentPoint.setTimestamp(startTimestamp);

                                    pointList.add(currentPoint);
                                    pointListFilter.add(currentPoint);

                                } else if (event.getEventCode() == previousEvent.getEventCode() && event.getTimestamp() >= startTimestamp) {

                                    // Another status continuing: a point for the before-event
                                    // stamped at midnight comes first, then the event. Its x is
                                    // already 0 because its own time precedes the day start.
                                    PointLogbook prevPoint = CreatePointLogbookFromEvent(previousEvent);
                                    prevPoint.setTimestamp(startTimestamp);

                                    pointList.add(prevPoint);
                                    pointList.add(currentPoint);

                                    pointListFilter.add(prevPoint);
                                    pointListFilter.add(currentPoint);

                                }

                            } else {

                                // Status change at the day's first event: the before-event point
                                // at x 0 stamped midnight, a corner on its row at the event's x,
                                // then the event. The corner takes remark, location and duration
                                // from the current event.
                                PointLogbook prevPoint = CreatePointLogbookFromEvent(previousEvent);
                                prevPoint.setTimestamp(startTimestamp);


                                float evtX = GetXFromTimestamp(event.getTimestamp(), startTimestamp);
                                Coordinates newCoord = new Coordinates(evtX, prevPoint.getCoordinates().y);
                                PointLogbook middlePoint = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                                middlePoint.setCoordinates(newCoord);
                                middlePoint.setMotionAction(MotionEvent.ACTION_DOWN);
                                middlePoint.setEventType(prevPoint.getEventType());
                                middlePoint.setEventCode(prevPoint.getEventCode());
                                middlePoint.setEventOrigin(prevPoint.getEventOrigin());
                                middlePoint.setEventStatus(prevPoint.getEventStatus());
                                middlePoint.setEventName(prevPoint.getEventName());
                                middlePoint.setMiddleY(prevPoint.getMiddleY());
                                middlePoint.setTimestamp(event.getTimestamp());
                                middlePoint.setIsMiddlePoint(true);
                                middlePoint.setRemark(event.getRemark());
                                middlePoint.setLocation(event.getLocation());
                                middlePoint.setDurationTime(event.getDurationTime());

                                pointList.add(prevPoint);
                                pointList.add(middlePoint);
                                pointList.add(currentPoint);

                                pointListFilter.add(prevPoint);
                                pointListFilter.add(middlePoint);
                                pointListFilter.add(currentPoint);

                            }


                        }

                        // When the first drawn event is also the last, the extension to now is
                        // added without checking that it lies further right.
                        if (e == events.size() - 1) {
                            float evtX = GetXFromTimestamp(now, startTimestamp);
                            Coordinates newCoord = new Coordinates(evtX, currentPoint.getCoordinates().y);
                            PointLogbook newPoint = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                            newPoint.setCoordinates(newCoord);
                            newPoint.setMotionAction(MotionEvent.ACTION_DOWN);
                            newPoint.setEventType(currentPoint.getEventType());
                            newPoint.setEventCode(currentPoint.getEventCode());
                            newPoint.setEventOrigin(currentPoint.getEventOrigin());
                            newPoint.setEventStatus(currentPoint.getEventStatus());
                            newPoint.setEventName(currentPoint.getEventName());

                            newPoint.setMiddleY(currentPoint.getMiddleY());
                            newPoint.setTimestamp(now);
                            newPoint.setIsMiddlePoint(true);
                            newPoint.setRemark(currentPoint.getRemark());
                            newPoint.setLocation(currentPoint.getLocation());
                            newPoint.setDurationTime(currentPoint.getDurationTime());

                            pointList.add(newPoint);
                            pointListFilter.add(newPoint);
                        }
                    }

                    // Updated only for events that were drawn, since code 0 events leave through
                    // the continue above.
                    previousEvent = event;


                }

            } else if (beforeDay == null) {

                // No events at all: the whole day is off duty
                Coordinates newCoord = new Coordinates(0, withRow / 2);
                // Both OFF points sit on row withRow / 2. For a past day, now equals endTimestamp,
                // which puts the end just short of the right edge.
                PointLogbook offPoint = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                offPoint.setCoordinates(newCoord);
                offPoint.setMotionAction(MotionEvent.ACTION_DOWN);
                offPoint.setEventType(Core.EventType.DUTY_STATUS.getCode());
                offPoint.setEventCode(1);
                offPoint.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                offPoint.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                offPoint.setEventName("OFF");
                offPoint.setMiddleY(withRow / 2);
                offPoint.setTimestamp(startTimestamp);
                offPoint.setHosHeaderId(-1);
                offPoint.setIsMiddlePoint(true);



                float evtX = GetXFromTimestamp(now, startTimestamp);
                newCoord = new Coordinates(evtX, withRow / 2);
                PointLogbook endPoint = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                endPoint.setCoordinates(newCoord);
                endPoint.setMotionAction(MotionEvent.ACTION_DOWN);
                endPoint.setEventType(Core.EventType.DUTY_STATUS.getCode());
                endPoint.setEventCode(1);
                endPoint.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                endPoint.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                endPoint.setEventName("OFF");
                endPoint.setMiddleY(withRow / 2);
                endPoint.setTimestamp(now);
                endPoint.setIsMiddlePoint(true);

                pointList.add(offPoint);
                pointList.add(endPoint);

                pointListFilter.add(offPoint);
                pointListFilter.add(endPoint);


            } else {

                // No events in the day: the status from before the day continues
                if (!existAutomaticDriving)
                    existAutomaticDriving = EventBL.isEventDrivingAutomatic(beforeDay);

                // The status from before the day is drawn flat on its own row, from x 0 at
                // midnight to the current time or the day end.
                PointLogbook prevPoint = CreatePointLogbookFromEvent(beforeDay);
                prevPoint.setTimestamp(startTimestamp);


                float evtX = GetXFromTimestamp(now, startTimestamp);
                Coordinates newCoord = new Coordinates(evtX, prevPoint.getCoordinates().y);
                PointLogbook middlePoint = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                middlePoint.setCoordinates(newCoord);
                middlePoint.setMotionAction(MotionEvent.ACTION_DOWN);
                middlePoint.setEventType(prevPoint.getEventType());
                middlePoint.setEventCode(prevPoint.getEventCode());
                middlePoint.setEventOrigin(prevPoint.getEventOrigin());
                middlePoint.setEventStatus(prevPoint.getEventStatus());
                middlePoint.setEventName(prevPoint.getEventName());
                middlePoint.setMiddleY(prevPoint.getMiddleY());
                middlePoint.setTimestamp(now);
                middlePoint.setIsMiddlePoint(true);
                middlePoint.setRemark(prevPoint.getRemark());
                middlePoint.setLocation(prevPoint.getLocation());
                middlePoint.setDurationTime(prevPoint.getDurationTime());

                pointList.add(prevPoint);
                pointList.add(middlePoint);

                pointListFilter.add(prevPoint);
                pointListFilter.add(middlePoint);

            }


        } catch (Exception ex) {
            // A failure stops the build; points already added stay in both lists.
            FirebaseCrashlytics.getInstance().log("VsLogDetailsActivity.CreatePointListFromEvent: " + ex.getMessage());
        }

    }


    /**
     * The row y comes from the point's getNewMiddleYFromEventCode using the row height, code, type
     * and client data, and x comes from the event time. The point is not a middle point, and it
     * keeps the header id so it maps back to the stored event. On an exception a partly filled
     * point is returned.
     */
    private PointLogbook CreatePointLogbookFromEvent(Event currentEvent) {

        PointLogbook currentPoint = new PointLogbook(this, activeDriver.getHosDriverId(), currentEvent.getHosCoDriverId());


        try {

            float middleY;
            float evtX = GetXFromTimestamp(currentEvent.getTimestamp(), startTimestamp);

            middleY = currentPoint.getNewMiddleYFromEventCode(withRow, currentEvent.getEventCode(), currentEvent.getEventType(), currentEvent.getClientData1());

            currentPoint.setCoordinates(new Coordinates(evtX, middleY));
            currentPoint.setMotionAction(MotionEvent.ACTION_DOWN);
            currentPoint.setEventType(currentEvent.getEventType());
            currentPoint.setEventCode(currentEvent.getEventCode());
            currentPoint.setEventOrigin(currentEvent.getEventOrigin());
            currentPoint.setEventStatus(currentEvent.getEventStatus());
            currentPoint.setEventName(currentEvent.getNewDriverStatus());

            currentPoint.setMiddleY(middleY);
            currentPoint.setTimestamp(currentEvent.getTimestamp());
            currentPoint.setHosHeaderId(currentEvent.getHosHeaderId());
            currentPoint.setIsMiddlePoint(false);
            currentPoint.setRemark(currentEvent.getRemark());
            currentPoint.setLocation(currentEvent.getLocation());
            currentPoint.setDurationTime(currentEvent.getDurationTime());


        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log("VsLogDetailsActivity.CreatePointLogbookFromEvent: " + ex.getMessage());
        }


        return currentPoint;
    }


    /**
     * Prepends a lead-in to pointListFilter only (pointList is untouched) when its first point
     * lies right of x 0.
     */
    private void FillFakePoint(){

        try {

            if (pointListFilter.size() > 0) {

                PointLogbook firstPoint = pointListFilter.get(0);


                PointLogbook prevPoint=null, newPoint=null, middlePoint=null;
                Coordinates newCoord;

                    // No event before the day. A first point other than OFF gets an OFF run from
                    // midnight to its x, inserted as two points at the front. An OFF first point
                    // is instead moved to x 0 and stamped midnight.
                    if (beforeOfStarDay == null) {

                        if (firstPoint.getEventCode() != 1 && firstPoint.getCoordinates().x > 0) {

                            newCoord = new Coordinates(0, withRow / 2);
                            newPoint = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                            newPoint.setCoordinates(newCoord);
                            newPoint.setMotionAction(MotionEvent.ACTION_DOWN);
                            newPoint.setEventType(Core.EventType.DUTY_STATUS.getCode());
                            newPoint.setEventCode(1);
                            newPoint.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                            newPoint.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                            newPoint.setEventName("OFF");
                            newPoint.setMiddleY(withRow / 2);
                            newPoint.setTimestamp(startTimestamp);


                            newCoord = new Coordinates(firstPoint.getCoordinates().x, withRow / 2);
                            middlePoint = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                            middlePoint.setCoordinates(newCoord);
                            middlePoint.setMotionAction(MotionEvent.ACTION_DOWN);
                            middlePoint.setEventType(Core.EventType.DUTY_STATUS.getCode());
                            middlePoint.setEventCode(1);
                            middlePoint.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                            middlePoint.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                            middlePoint.setEventName("OFF");
                            middlePoint.setMiddleY(withRow / 2);
                            middlePoint.setTimestamp(firstPoint.getTimestamp());
                            middlePoint.setIsMiddlePoint(true);

                            pointListFilter.add(0, newPoint);
                            pointListFilter.add(1, middlePoint);

                        } else if (firstPoint.getEventCode() == 1 && firstPoint.getCoordinates().x > 0) {


                            newCoord = new Coordinates(0, withRow / 2);

                            pointListFilter.get(0).setTimestamp(startTimestamp);
                            PointLogbook backPoint = pointListFilter.get(0);
                            backPoint.setCoordinates(newCoord);

                        }

                    } else {

                        // An event exists before the day. A different code gets that event's point
                        // at midnight plus a corner on its row at the first point's x. The same
                        // code moves the first point to x 0 on y withRow / 2 and stamps it
                        // midnight.
                        if (firstPoint.getEventCode() != beforeOfStarDay.getEventCode() && firstPoint.getCoordinates().x > 0) {


                            prevPoint = CreatePointLogbookFromEvent(beforeOfStarDay);
                            prevPoint.setTimestamp(startTimestamp);

                            newCoord = new Coordinates(firstPoint.getCoordinates().x, prevPoint.getCoordinates().y);
                            middlePoint = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                            middlePoint.setCoordinates(newCoord);
                            middlePoint.setMotionAction(MotionEvent.ACTION_DOWN);
                            middlePoint.setEventType(prevPoint.getEventType());
                            middlePoint.setEventCode(prevPoint.getEventCode());
                            middlePoint.setEventOrigin(prevPoint.getEventOrigin());
                            middlePoint.setEventStatus(prevPoint.getEventStatus());
                            middlePoint.setEventName(prevPoint.getEventName());
                            middlePoint.setMiddleY(prevPoint.getMiddleY());
                            middlePoint.setTimestamp(firstPoint.getTimestamp());
                            middlePoint.setIsMiddlePoint(true);
                            middlePoint.setRemark(prevPoint.getRemark());
                            middlePoint.setLocation(prevPoint.getLocation());
                            middlePoint.setDurationTime(prevPoint.getDurationTime());

                            pointListFilter.add(0, prevPoint);
                            pointListFilter.add(1, middlePoint);

                        } else if (firstPoint.getEventCode() == beforeOfStarDay.getEventCode() && firstPoint.getCoordinates().x > 0) {

                            newCoord = new Coordinates(0, withRow / 2);

                            pointListFilter.get(0).setTimestamp(startTimestamp);
                            PointLogbook backPoint = pointListFilter.get(0);
                            backPoint.setCoordinates(newCoord);

                        }

                    }



            }


        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().log("VsLogDetailsActivity.FillFakePoint: " + ex.getMessage());
        }

    }


    /**
     * Rebuilds pointListFilter as alternating run starts and run ends, and events as one event per
     * run. For example, with points OFF@0, OFF@240, ON@240, ON@now, the run OFF from 0 finds the
     * change ON@240 and adds an OFF end at 240 plus an ON copy at 240; the search then finds no
     * further change, so an ON end is added at evtX and the method returns.
     */
    public void CreateFilterList() {


        try {

            PointLogbook point;

            // Both lists are cleared only when pointList has points; with an empty pointList the
            // previous filter list and events stay.
            if (pointList.size() > 0) {
                pointListFilter.clear();
                events.clear();
            }

            long now = System.currentTimeMillis() / 1000;
            float evtX = 0;

            // Runs end at the current time while the day is still in progress and now falls left
            // of the right edge; for past days they end at the full width.
            if (withCanvas > GetXFromTimestamp(now,startTimestamp) && endTimestamp>now){
                evtX = GetXFromTimestamp(now,startTimestamp);
            }else{
                evtX=withCanvas;
            }


            for (int i = 0; i < pointList.size(); i++) {

                point = pointList.get(i);
                Event evt = CreateEventFromPointLogbook(point);

                // Snaps each point onto the middle y of its row, changing the entries of pointList
                // itself.
                point.setCoordinates(new Coordinates(point.getCoordinates().x, point.getMiddleY()));


                // The first point seeds both lists; later points are never added directly, only as
                // run-end and run-start copies.
                if (pointListFilter.size() == 0) {
                    pointListFilter.add(point);
                    events.add(evt);
                }

                PointLogbook nextChange = getNextChangeEvent(point, i);

                if (nextChange != null) {

                    // Continue after the next status change
                    i = pointList.indexOf(nextChange);

                    // Ends the current run on the old row at the change's x and time; the new
                    // point then starts the next run on the change's row.
                    PointLogbook runEnd = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                    runEnd.setCoordinates(new Coordinates(nextChange.getCoordinates().x, point.getMiddleY()));
                    runEnd.setMotionAction(point.getMotionAction());
                    runEnd.setEventType(point.getEventType());
                    runEnd.setEventCode(point.getEventCode());
                    runEnd.setEventOrigin(point.getEventOrigin());
                    runEnd.setEventStatus(point.getEventStatus());
                    runEnd.setEventName(point.getEventName());
                    runEnd.setMiddleY(point.getMiddleY());
                    runEnd.setTimestamp(nextChange.getTimestamp());
                    runEnd.setIsMiddlePoint(true);


                    point = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                    point.setCoordinates(new Coordinates(nextChange.getCoordinates().x, nextChange.getMiddleY()));
                    point.setMotionAction(nextChange.getMotionAction());
                    point.setEventType(nextChange.getEventType());
                    point.setEventCode(nextChange.getEventCode());
                    point.setEventOrigin(nextChange.getEventOrigin());
                    point.setEventStatus(nextChange.getEventStatus());
                    point.setEventName(nextChange.getEventName());
                    point.setMiddleY(nextChange.getMiddleY());
                    point.setTimestamp(nextChange.getTimestamp());

                    Event nextRunEvent = CreateEventFromPointLogbook(point);

                    pointListFilter.add(runEnd);
                    pointListFilter.add(point);

                    events.add(nextRunEvent);

                } else {


                    // No further change: the run is closed at evtX with a timestamp from
                    // GetTimestampFromX, and the rebuild stops.
                    PointLogbook runEnd = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                    runEnd.setCoordinates(new Coordinates(evtX, point.getMiddleY()));
                    runEnd.setMotionAction(point.getMotionAction());
                    runEnd.setEventType(point.getEventType());
                    runEnd.setEventCode(point.getEventCode());
                    runEnd.setEventOrigin(point.getEventOrigin());
                    runEnd.setEventStatus(point.getEventStatus());
                    runEnd.setEventName(point.getEventName());
                    runEnd.setMiddleY(point.getMiddleY());
                    runEnd.setTimestamp(GetTimestampFromX(evtX, startTimestamp, endTimestamp, activeDriver.getTimeZone()));
                    runEnd.setIsMiddlePoint(true);

                    pointListFilter.add(runEnd);

                    return;
                }

            }


        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log("VsLogDetailsActivity.CreateFilterList: "+ex.getMessage());
        }


    }


    /**
     * Rounds half up to two decimals via the value's decimal string, so 2.345 becomes 2.35 and not
     * the binary-rounded result.
     */
    private double round(double value) {

        BigDecimal bd = new BigDecimal(Double.toString(value));
        bd = bd.setScale(2, RoundingMode.HALF_UP);

        return bd.doubleValue();
    }


    /**
     * Maps an x position to seconds after startDate: x * 24 / withCanvas gives hours. For example,
     * a width of 960 and x 480 give 11520 / 960 = 12 hours, so startDate + 43200. An x at or past
     * the width returns the endTimestamp field, not endDate.
     */
    public long GetTimestampFromX(float x, long startDate, long endDate, String driverTimeZone) {
        long result = 0;

        float newX = x * 24;

        try {

            result = startDate + (long) ((newX / withCanvas) * 3600.0);

            if (x >= withCanvas) {
                result = endTimestamp;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("VsLogDetailsActivity.GetTimestampFromX: " + e.getMessage());
        }

        return result;
    }


    /**
     * Maps seconds after startDate to x as hours times one hour's width. For example, 06:00 with a
     * width of 960 gives 6 * 40 = 240. Times before startDate give 0, and results past the width
     * are clamped to withCanvas.
     */
    public float GetXFromTimestamp(long timestamp, long startDate) {
        float result = 0;

        if (timestamp >= startDate) {

            double newTime = ( timestamp - startDate) / 3600.0;

            try {

                result = (float) (newTime * (withCanvas / 24));

                if (result >= withCanvas)
                    result = withCanvas;

            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log("VsLogDetailsActivity.GetTimestampFromX: " + ex.getMessage());
            }
        }

        return result;
    }


    /**
     * Hands the event to EventBL to assign from the active driver to driverTo with the annotation,
     * then rebuilds the screen through onResume.
     */
    @Override
    public void eventOnAssignClick(int eventIndex, Event evnDriver, Driver driverTo, String strAnnotation) {
        EventBL.AssignEventToCoDriver(eventIndex, evnDriver, activeDriver, driverTo, strAnnotation);
        onResume();
    }

    @Override
    public void eventOnRemoveClick(int eventIndex) {

        boolean success = false;

        try {
            // eventIndex is a position in events; an index outside it is caught below and ignored.
            Event event = events.get(eventIndex);
            success = EventBL.RemoveEvent(event);

            if (success) {


                // Refreshing first lets the list show the removal before the adjuster runs.
                refreshData();

                AdjusterTaskController task = new AdjusterTaskController();
                task.setListener(this);
                // The adjuster gets the cycle start computed from the driver's accumulators and
                // rule set; on completion it calls onAdjustedTask, which resumes the screen.
                task.execute(new AdjusterTaskParams(activeDriver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet())));

            } else {
                // EventBL refused the removal, so the automatic-driving validation message is
                // shown.
                Toast.makeText(this, getString(R.string.text_validate_driving_automatic), Toast.LENGTH_SHORT).show();
            }

        } catch (IndexOutOfBoundsException e) {

        }


    }

    @Override
    public void eventOnClickEditLog(int eventIndex) {

    }

    @Override
    public void eventOnClickAddAnnotation(int eventIndex) {
    }

    /**
     * Recomputes the day bounds from date and reloads the events, updating the adapter only if one
     * exists. Here endTimestamp is the next midnight, one second later than in InitUI, and the
     * chart is not reloaded.
     */
    public void refreshData() {
        List<Event> result = null;

        try {

            if (activeDriver != null) {

                Date studyDate = date.getTime();

                TimeZone timeZone = TimeZone.getTimeZone(activeDriver.TimeZone());

                GregorianCalendar calendarFrom = new GregorianCalendar(timeZone);
                calendarFrom.setTime(studyDate);
                calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
                calendarFrom.set(Calendar.MINUTE, 0);
                calendarFrom.set(Calendar.SECOND, 0);
                startTimestamp = calendarFrom.getTimeInMillis() / 1000; //00:00 time of study

                calendarFrom.add(Calendar.DATE, 1);
                endTimestamp = calendarFrom.getTimeInMillis() / 1000; //00:00 time next day of study

                result = EventBL.GetEventsByTimestamps(activeDriver.getHosDriverId(), startTimestamp, endTimestamp);
                events = result;
                if (vsLogEventsAdapter != null) {
                    vsLogEventsAdapter.setEvents(result);
                    vsLogEventsAdapter.notifyDataSetChanged();
                }

            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log( ex.getMessage());
        }



    }


    /**
     * Enables the back arrow only above index 0 and the forward arrow only below the last index of
     * dates, and tints each with the primary or divider colour to match its state.
     */
    private void checkEnableArrowButtons() {

        acivStartArrow.setEnabled(positionDates > 0);
        acivStartArrow.setColorFilter(acivStartArrow.isEnabled() ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.divider));

        acivEndArrow.setEnabled(positionDates < VsLogBookRecapActivity.dates.size() - 1);
        acivEndArrow.setColorFilter(acivEndArrow.isEnabled() ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.divider));

    }

    /**
     * A new adapter is made on every call; the header and the list are hidden when there are no
     * shipments.
     */
    public void refreshShipments() {

        if (shipments != null && shipments.size() > 0) {

            vsLogShipmentsAdapter = new VsLogShipmentsAdapter(shipments, this);

            rvShipments.setHasFixedSize(true);
            rvShipments.setLayoutManager(new LinearLayoutManager(this));

            rvShipments.setAdapter(vsLogShipmentsAdapter);

            llShipmentsHeader.setVisibility(View.VISIBLE);
            rvShipments.setVisibility(View.VISIBLE);

        } else {

            llShipmentsHeader.setVisibility(View.GONE);
            rvShipments.setVisibility(View.GONE);

        }

    }

    public void refreshEvents() {

        if (this.events != null && this.events.size() > 0) {

            // Tractor and trailer numbers come from the day's last event.
            mtvTractorNumber.setText(this.events.get(this.events.size() - 1).getTractorNumber());

            String trailers = "";

            if (this.events.get(this.events.size() - 1).getTrailerNumber() != null
                    && !this.events.get(this.events.size() - 1).getTrailerNumber().trim().isEmpty())
                trailers = this.events.get(this.events.size() - 1).getTrailerNumber();

            if (this.events.get(this.events.size() - 1).getTrailer2Number() != null
                    && !this.events.get(this.events.size() - 1).getTrailer2Number().trim().isEmpty())
                trailers += "&" + this.events.get(this.events.size() - 1).getTrailer2Number();

            // Puts spaces around every ampersand. "T1" and "T2" join as "T1&T2" and show as "T1 &
            // T2", while an empty first trailer gives " & T2".
            trailers = trailers.replaceAll("&", " & ");

            mtvTrailers.setText(trailers);

            if (mtvTrailers.getText().toString().trim().isEmpty()) llTrailers.setVisibility(View.GONE);
            else llTrailers.setVisibility(View.VISIBLE);


            vsLogEventsAdapter = new VsLogEventsAdapter(this.events, this);
            // Registers this activity as observer, so adapter clicks reach eventOnAssignClick and
            // eventOnRemoveClick.
            vsLogEventsAdapter.setObserver(this);


            rvEvents.setHasFixedSize(true);
            rvEvents.setLayoutManager(new LinearLayoutManager(this));

            rvEvents.setAdapter(vsLogEventsAdapter);

            llEventsHeader.setVisibility(View.VISIBLE);
            rvEvents.setVisibility(View.VISIBLE);

        } else {

            // With no events the labels are cleared and the adapter is dropped, so refreshData's
            // null check then skips the list update.
            mtvTractorNumber.setText("");
            mtvTrailers.setText("");

            vsLogEventsAdapter = null;
            rvEvents.setAdapter(null);

            llEventsHeader.setVisibility(View.GONE);
            rvEvents.setVisibility(View.GONE);

        }

    }


    private void RemoveViewFromCanvas() {
        try {

            // Acts only when the container has more than one child and a move, remark, assign or
            // remove action is active.
            if (rlChart.getChildCount() > 1 && (moveAction || remarkAction || assignAction || removeAction)) {

                List<View> viewList = new ArrayList<View>();

                // Starts at child 1, so the first child is never touched. Children with a
                // non-empty content description are hidden, not removed.
                for (int v = 1; v < rlChart.getChildCount(); v++) {

                    View myView = rlChart.getChildAt(v);

                    if (myView.getContentDescription() != null && myView.getContentDescription().length() > 0) {
                        myView.setVisibility(View.GONE);

                    }
                }


            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log("VsLogDetailsActivity.RemoveView: " + ex.getMessage());
        }

    }

}
