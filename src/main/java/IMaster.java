/*
 * Loads a set of TEQ pictures named by applet parameters and draws the current one through an
 * offscreen image, while a background thread keeps data values, curves and alarm lists up to date.
 * init reads the parameters (optionally overridden by CSV tag files) into fields and into the
 * static AppState, parses the PPO definition file, and fills loadedPictures so that each element's
 * index is a picture number. start launches run(), which in each cycle updates inactivity and
 * blink values, sends the wanted value names to the data server, drives curve and offline-alarm
 * load commands, and requests repaints. paint handles view switches, deferred picture loading,
 * mirror browsing and the message-box warning button, and the AWT mouse callbacks pass presses and
 * releases to the current picture.
 */
import java.applet.Applet;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements Runnable so the applet itself is the body of the refresh thread, and registers itself
 * as its own focus and mouse listener at the end of init; only the press and release callbacks do
 * any work.
 */
public class IMaster extends Applet implements Runnable,
                          FocusListener, MouseListener 
{
    /**
     * Created lazily by paint, and only when debugUiVisible is set; once added to the applet they
     * stay as child components.
     */
    TextField debugField = null;
    Choice debugChoice = null;
    
    static public int dateTimeDisplayMode = 3;

    /**
     * sleep time in milliseconds between two processing steps of the main loop
     */
    public static int sleepInterval = 10;
    
    /**
     * HTML parameter name of the web service address
     */
    static public  String webServiceParamName = "XMLOPCWebserviceAdress";
        
    /**
     * the adress of the web service to be called to access the plc datas
     */
    static public String webServiceAddress = "";
    
    /**
     * parameter name for the loading mode of the process object in the html tag list
     */
    public static String loadingModeParam = "LoadingMode";
    
    /**
     * the 4 loading modes that are available
     */
    public static String loadModeStandard = "Standard Load";
    /**
     * The loading mode parameter must match one of these strings exactly after trimming; any other
     * text falls back to loadModeStandard.
     */
    public static String loadModeKeepObjects = "Load When Needed & Keep Objects";
    public static String loadModeKeepTeqs = "Load When Needed & Keep Teqs";
    public static String loadModeKeepNothing = "Load When Needed & Keep Nothing";
    
    /**
     * The run loop keeps going only while this field still refers to its own thread, so stop()
     * ends it by setting null; paint and the mouse handlers also return early while it is null.
     */
    private volatile Thread runnerThread;
    /**
     * Every picture is painted into this buffer at applet size, and paint copies the buffer to the
     * screen in one drawImage call; it is created on first need by whichever method draws first.
     */
    Graphics offscreenGraphics = null;
    Image offscreenImage = null;
    /**
     * Captured once in init from size(); the offscreen image, background fills and warning button
     * size all use these values.
     */
    int appletWidth;
    int appletHeight;
    /**
     * Reset to 0 by start and incremented once per outer iteration of run.
     */
    public static int runCount = 0;

    /**
     * Each element is a Vector of three entries: index 0 the TeqPicture (null until built or after
     * deleteNotNeededObjects), index 1 its file name, index 2 the Properties held for it. The
     * element index is the picture number, and numbers below firstFileIndex hold a null element
     * instead of a Vector.
     */
    Vector loadedPictures;

    /**
     *   refresh Period in ms
     */
    public int refreshPeriod = defaultPeriod;
    
    /**
     *  debug-on/debug-off
     */
    boolean debugEnabled = false;
    
    /**
     * first Teq-file Index
     */
    int firstFileIndex = 0;
    
      /**
       * last Teq-file Index + 1  if Init Container exists
       */
    int lastFileIndex = 0;
    /**
     * Set false by the repaintOnRefresh parameter value "off"; then the run loop never calls
     * repaint and the screen is redrawn only on AWT-triggered paints.
     */
    boolean repaintOnRefresh = true;
    boolean pendingRedraw = false;
    boolean htmlTagsLoaded = false;
    /**
     * When true, refreshOrderList resends the value list to the data server; set from the
     * OrderPerView parameter value "on".
     */
    boolean orderPerView = false;

    /**
     * The wait cursor is set on the frame for the whole of init, and init's finally block puts the
     * default cursor back even when init fails.
     */
    private Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
    private Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

    /**
     * Picture number paint drew last; comparing it with AppState's current number is how paint
     * detects a view change. It starts at -1 so no valid picture number matches it.
     */
    private int lastViewNr = -1;
    /**
     * The picture paint drew last; it is released when paint sees the view number change.
     */
    private TeqPicture currentPicture = null;

    /**
     * Maps each TEQ file name to its picture number as a String; paint searches its values in
     * reverse to name a picture that could not be shown.
     */
    public Hashtable teqNameToNr = new Hashtable();
    /**
     * From SPIDERHTMLVERSION; 0 when missing or not a number. Values of 2 and above enable
     * TEQnName tags, the init container and the PPO file, below 4 the .teq suffix is appended, 7
     * enables loading modes and 8 the date-time mode parameter.
     */
    public int htmlVersion = 0;
    /**
     * Defaults replaced by the InitCoTEQName and InitPPOASCIIName parameters; an empty container
     * name disables the extra container picture.
     */
    public String initContainerTeq = "INITCO.itq";
    public String initPpoFile = "INITPPO.tcr";
    /**
     * Name of the picture used as message box, trimmed from the MessageBox parameter; while empty,
     * no warning button is set up, drawn or hit-tested.
     */
    public String messageBoxName = "";
    public boolean loginWaitPending = false;
    public boolean appletStarted = false;
    public boolean pictureChanged = false;
    public boolean loginPhase = false;
    public boolean alarmsLoaded = false;
    public boolean mirrorEnabled = false;
    public boolean viewReloadNeeded = false;
    public boolean defaultRuntimeAction = false;
    public boolean userLoggedIn = false;
    public boolean warningShown = false;
    public boolean pictureDrawn = false; 
    public boolean pendingPaint = false; 
    public boolean stopRequested = false; 
    public boolean initDone = false;
    public boolean browsingRequested = false;
    public boolean mirrorActive = false;
    public boolean firstPictureLoad = true;
    /**
     * Message strings waiting for the user; paint sets AppState.viewState to 1 while any are
     * present, and a press on the warning button joins them into the MessageBoxCO value and
     * empties the list.
     */
    public Vector pendingMessages = new Vector();
    /**
     * Static, and init assigns 5000 again on every call, so a Period parameter is the only way to
     * get another refresh period.
     */
    public static int defaultPeriod = 5000;
    public int lastMessageNr = 0;
    /**
     * Time at which the current run iteration started; the closing sleep subtracts the elapsed
     * time from refreshPeriod.
     */
    private long lastRunTime = 0;
    public String htmlTagsFileName = "";
    public boolean browsingModeActive = false;   
    public String runtimeActionMode = WarningDefs.defaultAction;
    /**
     * "DEFAULT" or "MIRROR"; in MIRROR mode the shown picture follows the value of mirrorSource.
     */
    public String browsingMode = "DEFAULT";
    /**
     * Selection whose current value names the picture to show in MIRROR mode; created in init only
     * when MirrorPPOName is non-empty.
     */
    public PpoSelection mirrorSource = null;
    public String staticHtmlTagsFileName = "";
    long initTime;
    /**
     * Position of the last press and the value the current picture returned for it;
     * handleMouseRelease uses the stored position instead of the release position while
     * clickedButtonState is above 0.
     */
    public int clickX = -1;
    public int clickY = -1;
    public int clickedButtonState = 0;
    public Painter buttonPainter = null;

    /**
     * Text drawn and offered by the debug widgets that paint shows when debugUiVisible is set.
     */
    String debugText = "\u30a1\u30f0\u30c7";
    boolean debugUiVisible = false;

    /**
     * Chosen loading mode; with htmlVersion 7 or more it decides whether pictures are built at
     * init and what deleteNotNeededObjects clears.
     */
    String loadingMode = loadModeStandard ;

    /**
     *  indicates if the current picture must be loaded at the next paint
     */
    public boolean redrawPending = false;
    
    /**
     * indicates if the view is ready for drawing (all needed objects are loaded )
     */
    public boolean viewReady = true;
    
    static public  String plcTypeKey = "_NOEDIT_PLC_TYPE";
    
    static public String plcTypeDefault = "S7-200";
    
    static public   String defaultBrowsingMode = "DEFAULT"; // default -> no mirror 
     
    /**
     * Selection of type TYPE_MAIN named plcTypeKey, set up at the end of init.
     */
    public PpoSelection mainPpoSelection = new PpoSelection();
      
    /**
     * Stays false until init has read all parameters and built the pictures; submitCurveProperties
     * sends nothing while it is false, and it remains false if init returns early or fails.
     */
    public boolean appletInitialized = false;    

     /**
  	* Applet init method.
  	*/
    public void init() 
    {
    	// appletInitialized is cleared first so a send from the run thread cannot happen while the
    	// state below is being rebuilt.
    	super.init();
    
    	try 
    	{
    		appletInitialized = false;
    		
    		// Each instance field is set back to its declared default and every shared AppState
    		// collection is replaced, because static state survives in the same class loader and a
    		// repeated init must not see values left from an earlier run.
    		AppState.inInitDraw = false;
    		AppState.appFrame = null;
    		// A null layout lets child components be placed with setBounds, as the debug widgets
    		// in paint are.
    		setLayout(null);
    		
    		offscreenGraphics = null;
    		offscreenImage = null;
    
    		loadedPictures = new Vector();
    		
    		refreshPeriod = defaultPeriod;
    		debugEnabled = false;
    		firstFileIndex = 0;
    		lastFileIndex = 0;
    		repaintOnRefresh = true;
    		pendingRedraw = false;
    		htmlTagsLoaded = false;
    		orderPerView = false;  
    
    		lastViewNr = -1;
    		currentPicture = null;
    
    		teqNameToNr = new Hashtable();
    		htmlVersion = 0;
    		initContainerTeq = "INITCO.itq";
    		initPpoFile = "INITPPO.tcr";
    		messageBoxName = "";
    		firstPictureLoad = true;
    		pendingMessages = new Vector();
    		defaultPeriod = 5000;
    		lastMessageNr = 0;
    		lastRunTime = 0;
    		htmlTagsFileName = "";
    		browsingModeActive = false;
    		runtimeActionMode = WarningDefs.defaultAction;
    		browsingMode = "DEFAULT";
    		mirrorSource = null;
    		staticHtmlTagsFileName = "";
    		clickX = -1;
    		clickY = -1;
    		clickedButtonState = 0;
    		buttonPainter = null;   
    		debugUiVisible = false;
    		
    		loadingMode = loadModeStandard;
    
    		redrawPending = false;
    		viewReady = true;
    		
    		AppState.dateTimeDisplayMode = AppState.defaultDateTimeDisplayMode;		
    		
    		// Must be set before the data server is created, since createDataServer passes
    		// AppState.applet to it.
    		AppState.applet = this;	
    		AppState.variableStore = new VariableStore();
    
    		AppState.currentProps = new Properties();
    		AppState.pictureProps = new Properties();
    		AppState.teqPropertyMap = new Hashtable();
    
    		AppState.teqDataMap = new Hashtable();		
    
    		// getAppletFrame returns the cached AppState.appFrame, so it is cleared just above to
    		// force a fresh search; the result is used for the wait cursor.
    		AppState.appFrame = getAppletFrame();    
    		AppState.appFrame.setCursor(waitCursor);    
    		AppState.viewState = 0;    
    		AppState.appletName = null;
    		AppState.projectName = null;
    		AppState.activeWindow = null;    
    		AppState.running = true;
    		AppState.appletDisabled = false;
    		AppState.stopped = false;
    		AppState.debugMode = false;
    		AppState.dataServer = null;
    		AppState.selectedObject = null;
    
    		AppState.mouseClickX = -1;
    		AppState.mouseClickY = -1;
    		AppState.mainApplet = this;
    		AppState.runtimeApplet = this;
    		AppState.drawTeqsAtInit = true;
    		
    		AppState.teqParams = new Properties();
    		AppState.ppoDefinitions = new Hashtable();
    
    		AppState.htmlTagsMap = new Hashtable();
    
    		AppState.ppoBaseA = 48;
    		AppState.ppoBaseB = 103;
    
    		AppState.viewState = 0;
    
    		AppState.messageText = "";
    		// The painter that initWarningButton configures as the warning button and that paint
    		// and handleMousePress use.
    		AppState.painter = new IButtonP();
    		AppState.buttonIndex = 0;    
    		AppState.teqList = new Vector();
    
    		AppState.staticTagsMap = new Hashtable();
    
    		AppState.mirrorReady = false;
    
    		AppState.saiaCurves = new Properties();
    		AppState.offlineAlarmLists = new Properties();
    		AppState.lastUserActivity = 0;
    		AppState.lastBlinkTime = 0;
    
    		AppState.curveMap = new Properties();
    		
    		AppState.lastCurveUpdate = 0;
    		
    		AppState.alarmNames = new Properties();
    		AppState.curveNames = new Properties();
    
    		AppState.extraProps = new Properties();
    		
    		// 
    		// parameter debug
    		//
    		String dParam = getParameter("debug");
    		
    		// Any value other than "on" (ignoring case) switches debug output off; a missing
    		// parameter leaves it off.
    		if (dParam != null) 
    		{
    			if (dParam.equalsIgnoreCase("on")) 
    			{
    				debugEnabled = true;
    			}
    			else 
    			{
    				debugEnabled = false;
    			}
    		}
    		
    		AppState.debugMode = debugEnabled;
    
    		try
    		{
    			dParam = getParameter("debug_japan");        		
    			// Boolean(String) is true only for "true" in any case, and a missing parameter
    			// gives false, so the debug widgets stay hidden unless explicitly requested.
    			debugUiVisible = (new Boolean(dParam)).booleanValue();
    		}
    		catch (Exception e)
    		{        		
    		}
    
    		System.out.println("\nSpiderControl(TM) IMaster Applet name : " + this.getClass().getName());
    		System.out.println("Applet version : 5.13.002");
    		System.out.println("Example Software AG, Sampletown");
    		System.out.println();    	
    
    		//
    		// data server
    		//
    		createDataServer();
    		
    		//
    		// html version
    		//
    		if ((dParam = getParameter("SPIDERHTMLVERSION")) != null) 
    		{
    			try 
    			{
    				// A missing or non-numeric value leaves htmlVersion at 0, which disables every
    				// version-gated feature below.
    				htmlVersion = Integer.parseInt(dParam);
    			}
    			catch (Exception e) 
    			{
    				System.out.println("Exception in IMaster.init() will getting spideHTMLVersion HTMLTAG "  + e.getMessage());
    			}
    		}    	
    
    		//
    		// repaint on refresh
    		//
    		if ((dParam = getParameter("repaintOnRefresh")) != null) 
    		{
    			if (dParam.equalsIgnoreCase("off"))
    			{
    				repaintOnRefresh = false;
    			}
    		}
    		
    		//
    		// encodeSpecialChar
    		//
    		if ((dParam = getParameter("encodeSpecialChar") )!= null ) 
    		{
    			if (dParam.equalsIgnoreCase("on"))
    			{
    				// A static flag on DataServer, so it holds for every data server instance in
    				// this class loader.
    				DataServer.encodeSpecialChars = true;
    			}
    		}   
    		
    		//
    		// DateTimeMode_PM_AM
    		//
    		if (htmlVersion >= 8)
    		{	        		
    			// The constant is set first so that a missing or invalid parameter leaves a
    			// defined mode instead of the value from before.
    			AppState.dateTimeDisplayMode = AppState.dateTimeModeConst;
    			
    			try
    			{
    				AppState.dateTimeDisplayMode =  Integer.parseInt(getParameter(AppState.dateTimeModeParam));
    			}
    			catch (Exception e)
    			{		
    				System.out.println("!!! IMaster.run() - HTML Parameter 'defines.PRJAPPLETDATETIMEDISPLAY_PM_AM_MODEHTMLTAGNAME' not found, " + e.getMessage());
    				System.out.println("!!! Now defines.dateTimeDisplay_PM_AM_Mode = " + AppState.dateTimeDisplayMode );
    			}		 	    
    		}    
    
    		//
    		// MainTEQName html tag
    		//
    		if (htmlVersion >= 2)
    		{	        		
    			try
    			{
    				// The name is stored in the variable store under AppState.mainTeqKey; before
    				// version 4 a name not ending in ".teq" (in any case) gets that suffix
    				// appended.
    				String mainTeqName = getParameter("MainTEQName");
    
    				if (htmlVersion < 4)
    				{    				
    					if (! mainTeqName.toLowerCase().endsWith(".teq"))
    					{
    						mainTeqName += ".teq";
    					}
    				}
    
    				if (mainTeqName != null &&  AppState.variableStore != null)
    				{      				
    					AppState.variableStore.setValue(AppState.mainTeqKey,mainTeqName );    					    				
    				}
    			}
    			catch (Exception e)
    			{		
    			}		 	    
    		}    		    
    		
    		//
    		// will get the IMaster HTMLTAGS FileName
    		//
    		if ((dParam = getParameter("IMASTERHTMLTAGSFILENAME")) != null) 
    		{
    			try 
    			{
    				htmlTagsFileName = dParam;
    			}
    			catch (Exception e) 
    			{
    				System.out.println("Exception in IMaster.init() will getting IMASTERHTMLTAGSFILENAME HTMLTAG "  + e.getMessage());
    			}
    		}
    		// parse the file
    		if (htmlTagsFileName.length() > 0)
    		{
    			// Parsed at this point so that every getParameter call after it sees the CSV
    			// overrides; the parameters read earlier in init come from the page only.
    			parseHtmlTagsCsv( htmlTagsFileName, AppState.htmlTagsMap  );
    		}
    		
    		//
    		// will get the static HTMLTAGS FileName
    		//
    		if ((dParam = getParameter("StaticHTMLTagsFileName")) != null) 
    		{
    			try 
    			{
    				staticHtmlTagsFileName = dParam;
    			}
    			catch (Exception e) 
    			{
    				System.out.println("Exception in IMaster.init() will getting staticHTMLTagsFileName HTMLTAG "  + e.getMessage());
    			}
    		}
    		// parse the file    	
    		if (staticHtmlTagsFileName.length() > 0)
    		{
    			// Both maps can be active at once; getParameter checks this static map first and
    			// the html tags map second, so the latter wins for a key found in both.
    			parseHtmlTagsCsv( staticHtmlTagsFileName, AppState.staticTagsMap  );
    		}        
    
    		//
    		// browsing mode
    		//
    		if ((dParam = getParameter("BrowsingMode")) != null) 
    		{
    			try 
    			{
    				browsingMode = dParam;
    			}
    			catch (Exception e) 
    			{
    				System.out.println("Exception in IMaster.init() will getting BrowsingMode HTMLTAG "  + e.getMessage());
    			}
    		}        
    
    		// the mirror source
    		if (browsingMode.equals("MIRROR"))
    		{
    			// MIRROR mode needs a non-empty MirrorPPOName; an empty name drops back to
    			// DEFAULT, while a missing parameter keeps MIRROR with mirrorSource still null,
    			// which later mirror checks skip.
    			if ((dParam = getParameter("MirrorPPOName")) != null) 
    			{    
    				if (dParam.length() > 0)
    				{
    					mirrorSource = new PpoSelection( );
    					mirrorSource.name = dParam;        			    			
    					mirrorSource.selectionType = PpoSelection.TYPE_PPO;
    					mirrorSource.selectionSource = "SOURCE";
    
    					AppState.registerPpo(mirrorSource.name );
    				}
    				else
    				{
    					browsingMode = "DEFAULT";
    					System.out.println("ERROR in IMaster.init() will getting BrowsingMode HTMLTAG the browsing ppo name is empty so sets back to default browsing mode ");
    				}
    			} 		
    		}
    
    		//
    		// will get the InitCo TEQName file name
    		//
    		if ((dParam = getParameter("InitCoTEQName")) != null) 
    		{
    			try 
    			{
    				initContainerTeq = dParam;
    			}
    			catch (Exception e) 
    			{
    				System.out.println("Exception in IMaster.init() will getting InitCoTEQName HTMLTAG "  + e.getMessage());
    			}
    		}                    
    
    		//
    		// will get the InitPPO file name
    		//
    		if ((dParam = getParameter("InitPPOASCIIName")) != null) 
    		{
    			try 
    			{
    				initPpoFile = dParam;
    			}
    			catch (Exception e) 
    			{
    				System.out.println("Exception in IMaster.init() will getting InitPPOASCIIName HTMLTAG "  + e.getMessage());
    			}
    		}              
    
    		//
    		// will check the runtimeActionMode
    		//
    		if ((dParam = getParameter("RUNTIMEACTIONMODE")) != null) 
    		{
    			try 
    			{
    				runtimeActionMode = dParam;
    			}
    			catch (Exception e) 
    			{
    				System.out.println("Exception in IMaster.init() will getting runtimeactionMode HTMLTAG "  + e.getMessage());
    			}
    		}  
    		
    		//
    		// will check the address of the web service
    		//
    		if ((dParam = getParameter(webServiceParamName)) != null) 
    		{
    			try 
    			{
    				webServiceAddress = dParam;
    			}
    			catch (Exception e) 
    			{
    				System.out.println("Exception in IMaster.init() will getting XMLOPCWebserviceAdress HTMLTAG "  + e.getMessage());
    			}
    		}
    		if (debugEnabled)
    		{
    			System.out.println ("IMaster.init() XMLOPCWebserviceAdress = " + webServiceAddress );
    		}
    
    		//
    		// will check  loadingMode
    		//
    		if ((dParam = getParameter(loadingModeParam)) != null) 
    		{
    			try 
    			{
    				// The comparison is exact after trimming, so case matters: for example
    				// "standard load" is not recognised and falls back to loadModeStandard.
    				if (! ( ( (dParam.trim()).equals(loadModeKeepNothing)) || 
    						( (dParam.trim()).equals(loadModeKeepObjects)) ||
    						( (dParam.trim()).equals(loadModeKeepTeqs)) ||
    						( (dParam.trim()).equals(loadModeStandard)) ))
    				{
    					loadingMode = loadModeStandard;
    				}
    				else
    				{
    					loadingMode = dParam.trim();
    				}
    
    			}
    			catch (Exception e) 
    			{
    				System.out.println("Exception in IMaster.init() will getting loadingMode HTMLTAG "  + e.getMessage());
    			}
    		}        	
    
    		AppState.mainApplet = this;
    		AppState.stopped = false;
    
    		// --------------------------------------------------
    		// AppletName
    		// --------------------------------------------------
    		AppState.appletName = getParameter("AppletName");
    		// AppletName is required; without it init returns here, the finally block still
    		// restores the cursor and the listeners are still added, but appletInitialized stays
    		// false so no values are ever sent.
    		if (AppState.appletName == null) 
    		{
    			System.err.println("!!! IMaster.init() - HTML Parameter 'AppletName'not found.");    	
    			AppState.showMessage(AppState.errorPrefix + "AppletName ]", 1);    	
    			return;
    		}
    
    		// --------------------------------------------------
    		// ProjectName
    		// --------------------------------------------------
    		String pName = getParameter("ProjectName");
    		if (pName == null) 
    		{
    			logDebug("!!! IMaster.init() - HTML Parameter 'ProjectName'not found.");
    			AppState.showMessage(AppState.errorPrefix + "ProjectName]", 1);
    
    			// Without ProjectName the applet name is used, and the project name is the base of
    			// the default TEQ file names such as pName + ".teq" and projectName + k + ".teq".
    			pName = AppState.appletName;
    		}
    		AppState.projectName = pName;
    
    		refreshPeriod = defaultPeriod;
    		// --------------------------------------------------
    		// Period
    		// --------------------------------------------------
    		try 
    		{
    			// Integer.parseInt throws for a null or non-numeric text, so a missing Period
    			// keeps defaultPeriod.
    			refreshPeriod = Integer.parseInt(getParameter("Period"));
    		}
    		catch (Exception e) 
    		{
    			logDebug("!!! IMaster.run() - HTML Parameter 'Period' not found, " + e.getMessage());
    			logDebug("!!! Now period = " + refreshPeriod + " ms");
    		}
    
    		// --------------------------------------------------
    		// drawTeqsAtInit
    		// --------------------------------------------------
    		String drawAtInit = getParameter("drawTeqsAtInit");
    		// Only the value "true" (ignoring case) enables drawing pictures during init; absence
    		// or any other text disables it.
    		AppState.drawTeqsAtInit = false;
    
    		if (drawAtInit != null) 
    		{
    			AppState.drawTeqsAtInit = drawAtInit.equalsIgnoreCase("true");
    		}	    
    
    		// --------------------------------------------------
    		// orderPerView
    		// --------------------------------------------------
    		String orderOnViewActivate = getParameter("OrderPerView");
    
    		if (orderOnViewActivate != null) 
    		{
    			if (orderOnViewActivate.equalsIgnoreCase("on"))
    			{
    				orderPerView = true;
    			}
    		}
    		else
    		{
    			orderPerView = false;
    		}
    
    		// --------------------------------------------------
    		// data cgi orderlist max size
    		// --------------------------------------------------
    		AppState.orderListMaxSize = 1000;
    
    		try 
    		{
    			// A missing or invalid cgiOrderListMaxSize keeps the default of 1000 set just
    			// above.
    			AppState.orderListMaxSize = Integer.parseInt(getParameter("cgiOrderListMaxSize"));
    		}
    		catch (Exception e) 
    		{
    		}
    
    		Dimension d = size();
    		appletWidth = d.width;
    		appletHeight = d.height;
    
    		// --------------------------------------------------
    		// FirstFileIndex / LastFileIndex
    		// --------------------------------------------------
    		String parFirstFileIndex = getParameter("FirstFileIndex");
    		String parLastFileIndex = getParameter("LastFileIndex");
    
    		if ((parFirstFileIndex == null) || (parLastFileIndex == null)) 
    		{
    			logDebug("!!! IMaster.init() - HTML Parameter 'FirstFileIndex' or 'LastFileIndex' not found.");
    		}
    
    		// Both indexes default to 0; if FirstFileIndex parses but LastFileIndex does not, the
    		// first keeps its value and the second stays 0.
    		lastFileIndex = 0;
    		firstFileIndex = 0;
    
    		try 
    		{
    			if (parFirstFileIndex != null) 
    			{
    				firstFileIndex = Integer.parseInt(parFirstFileIndex);
    			}
    			if (parLastFileIndex != null) 
    			{
    				lastFileIndex = Integer.parseInt(parLastFileIndex);
    			}
    		}
    		catch (Exception exc) 
    		{
    			System.err.println("!!! IMaster.init() - HTML Parameter 'FirstFileIndex' or 'LastFileIndex' not found or not correct, " + exc.getMessage());
    		}
    
    		// --------------------------------------------------
    		// MessageBox
    		// --------------------------------------------------
    		String messageBox = getParameter("MessageBox");     
    		if (messageBox == null) 
    		{
    			logDebug("!!! IMaster.init() - HTML Parameter 'MessageBox'not found.");
    		}
    		if (messageBox != null)
    		{
    			// A blank MessageBox value is ignored, leaving messageBoxName empty and the
    			// warning button disabled.
    			if (! (messageBox.trim()).equals(""))
    			{
    				messageBoxName = messageBox.trim();
    			}
    		}
    		
    		// --------------------------------------------------
    		// SOAP interface
    		// --------------------------------------------------
    		SoapInterface.configure(getParameter("SOAPIF"));		
    		    				
    		//
    		// will read the teqArchive param tag
    		String teqArchive = getParameter("TeqArchive");
    		
    		//
    		// parse the init ppo file
    		if (htmlVersion >= 2 && initPpoFile.length() > 0)
    		{
    			// Runs before any picture is constructed below, so AppState.ppoDefinitions is
    			// filled when the pictures are built.
    			parseInitPpoFile();
    		} 	
    		//
    		// teq archives are no more supported
    		if (teqArchive != null && teqArchive.length() > 0)
    		{
    			System.out.println("! found a teq archive param in html file but NO more support of teq archives in actual applet !! ");
    		}
    		
    		// shift for init container
    		if (htmlVersion >= 2 && initContainerTeq.length() > 0)
    		{
    			// The container takes the number after the last TEQ picture: with FirstFileIndex 0
    			// and LastFileIndex 3 it becomes picture 4. With no index parameters the increment
    			// turns 0 into 1, so the multi-picture path below is taken.
    			lastFileIndex ++;
    		}
                  
    		loadedPictures = new Vector();
    		// Range path when first < last; otherwise a single picture 0, plus the init container
    		// as picture 1 when one is configured.
    		if (firstFileIndex < lastFileIndex) 
    		{
    			initMultiTeqs();
    		}
    		else
    		{
    			// standard teq name is Projectname.teq
    			String tName = pName + ".teq";
    			String paramName = "";
    			String teqFileName = tName;
    
    			if (htmlVersion >= 2)
    			{	        
    				try 
    				{
    					paramName = "TEQ" + Integer.toString(0) + "Name";
    					teqFileName = getParameter(paramName);
    
    					if (htmlVersion < 4)
    					{    				
    						if (teqFileName.endsWith(".teq") == false)
    						{
    							teqFileName += ".teq";
    						}
    					}
    					if (teqFileName != null)
    					{
    						// Records picture number 0 for this file name.
    						teqNameToNr.put(teqFileName, Integer.toString(0));  
    					}
    				}
    				catch (Exception exc) 
    				{
    					System.err.println("!!! IMaster.init() - HTML Parameter " + paramName + 
    							" not found or not correct, " + exc.getMessage());
    				}
    
    			}
    
    			if (teqFileName.endsWith(".teq") == false)
    				teqFileName += ".teq";
    
    			if (AppState.debugMode)
    				System.out.println("> Loading teq file: " + teqFileName);
    			
    			// The buffer is created here only when pictures are drawn at init; otherwise the
    			// first later drawing creates it.
    			if (AppState.drawTeqsAtInit && offscreenImage == null) 
    			{
    				offscreenImage = createImage(appletWidth, appletHeight);
    				if (offscreenImage != null)
    				{
    					offscreenGraphics = offscreenImage.getGraphics();
    				}
    			}
    
    			TeqPicture pic = null;
    
    			try 
    			{
    				// Tells AppState which picture number is being built before the constructor
    				// runs.
    				AppState.setLoadingPictureNr(0);
    
    				pic = new TeqPicture(this, teqFileName);
    			}
    			catch (Exception exc) 
    			{
    				System.out.println("Exception in IMaster.init() while Loading teq file:" + teqFileName + 
    						exc.toString());
    				AppState.showMessage(AppState.loadErrorKey, 1);
    				AppState.showMessage("  " + teqFileName, 1);
    			}
    
    			// With drawTeqsAtInit the picture is painted once into the buffer over its
    			// background and then released again; the entry below keeps the object either way.
    			if ((pic != null) && (offscreenGraphics != null) && AppState.drawTeqsAtInit) 
    			{
    				offscreenGraphics.setColor(pic.getStyle().getBackground());
    				offscreenGraphics.fillRect(0, 0, appletWidth, appletHeight);            
    				pic.load();
    				pic.paint(offscreenGraphics);
    				pic.release();
    			}  
    
    			// Builds the three-entry Vector described at loadedPictures: picture, name, and
    			// the AppState.currentProps object at this point, which is then replaced so the
    			// next picture gets its own Properties.
    			Vector pictureSet = new Vector();
    
    			pictureSet.addElement(pic);
    			pictureSet.addElement(teqFileName);
    			pictureSet.addElement(AppState.currentProps);
    
    			AppState.currentProps = new Properties();
    
    			loadedPictures.addElement(pictureSet);
    
    			// --------------------------------------------------
    			// Init Container TEQ
    			// --------------------------------------------------
    			if (htmlVersion >= 2 && initContainerTeq.length() > 0)
    			{
    
    				String cName = initContainerTeq;
    
    				if (cName != null)
    				{
    					// The container's number is 1 because the single picture took 0.
    					teqNameToNr.put(cName, Integer.toString(1));  
    				}    			
    				
    				if (AppState.debugMode)
    					System.out.println("> Loading container teq file: " + cName);
    
    				// Unlike the main picture, the container is always drawn, so the buffer is
    				// created here without checking drawTeqsAtInit.
    				if (  offscreenImage == null) 
    				{
    					offscreenImage = createImage(appletWidth, appletHeight);
    					if (offscreenImage != null)
    						offscreenGraphics = offscreenImage.getGraphics();
    				}   
    
    				TeqPicture tPic = null;
    
    				try 
    				{				
    					tPic = new TeqPicture(this, cName);		
    				}
    				catch (Exception exc) 
    				{
    					System.out.println("Exception in IMaster.init() while Loading init container teq file:" + cName + 
    							exc.toString());
    					AppState.showMessage(AppState.loadErrorKey, 1);
    					AppState.showMessage("  " + cName, 1);  		    				    				
    				}	
    				
    				// the init container is always drawn
    				if (tPic != null &&  offscreenGraphics != null) 
    				{
    					// draw its background
    					offscreenGraphics.setColor(tPic.getStyle().getBackground());
    					offscreenGraphics.fillRect(0, 0, appletWidth, appletHeight);   
    					
    					// inInitDraw is forced true only for this draw and then restored, so the
    					// rest of init sees the earlier value.
    					boolean saved = AppState.inInitDraw;
    					
    					AppState.inInitDraw	= true;
    					tPic.load();
    					tPic.paint(offscreenGraphics);
    					tPic.release();    					
    					AppState.inInitDraw = saved;
    				}
    
    				// The entry is stored even when the container failed to load, so picture
    				// numbers stay aligned with vector indexes.
    				Vector containerSet = new Vector();
    				containerSet.addElement(tPic);
    				containerSet.addElement(cName);
    				containerSet.addElement(AppState.currentProps);
    
    				AppState.currentProps = new Properties();
    
    				loadedPictures.addElement(containerSet);
    			}
    		}
    
    		// -----------------------------------------------------------------------------------
    		// get / set the 'Main' picture
    		// -----------------------------------------------------------------------------------
    		int main = firstFileIndex;
    
    		try 
    		{
    			// Start picture precedence: firstFileIndex, then Main, then MainTEQName when it
    			// maps to a known number, and in MIRROR mode the mirror source value.
    			main = Integer.parseInt(getParameter("Main"));
    		}
    		catch (Exception e) 
    		{
    			System.err.println("!!! IMaster.init() - HTML Parameter 'Main'  not found or not correct, " + e.getMessage());
    		}
    		// will get  MainTEQName html tag
    		if (htmlVersion >= 2)
    		{	        		
    			try
    			{
    
    				String teqFileName = getParameter("MainTEQName");
    				
    				if (htmlVersion < 4)
    				{    				
    					if (teqFileName.endsWith(".teq") == false)
    					{
    						teqFileName += ".teq";
    					}
    				}
    				// MainTEQName wins over Main only when AppState knows a picture number for it;
    				// before version 4 ".teq" is appended first.
    				if (teqFileName != null  && AppState.pictureNrOf(teqFileName) >= 0)
    				{      				
    					main = AppState.pictureNrOf(teqFileName);
    				}
    			}
    			catch (Exception e)
    			{		
    				System.err.println("!!! IMaster.init() - HTML Parameter 'Main'  not found or not correct, " + e.getMessage());
    				AppState.showMessage(AppState.errorPrefix + "Main ] or not correct, " + e.getMessage(), 1);
    			}		 	    
    		}    			
    
    		//start warning button
    		initWarningButton();
    
    		// MessageBoxCO gets an empty value only if nothing has set it yet.
    		if (AppState.variableStore != null && AppState.variableStore.hasValue("MessageBoxCO") == false)
    		{    	              	
    			AppState.variableStore.putValue("MessageBoxCO", "");
    		}
    		mainPpoSelection.selectionType = PpoSelection.TYPE_MAIN;
    		mainPpoSelection.name = plcTypeKey;
    		
    		// From here on getPictureForNr defers loading a newly built picture to paint instead
    		// of drawing it at once.
    		AppState.inInitDraw = true;

    		// Set before the mirror block because submitCurveProperties sends nothing while this
    		// flag is false.
    		appletInitialized = true;
    		// browsing mode mirror
    		//----------------------------------
    		try 
    		{
    			// In MIRROR mode the values are requested once right away, and if the mirror
    			// source already names a known ".teq" picture, that picture becomes the start
    			// view.
    			if (browsingMode.equals("MIRROR"))
    			{
    				if (mirrorSource != null && mirrorSource.name.length() > 0)
    				{
    					//send properties to start the mirror 
    					submitCurveProperties();
 
    					String mirrorName = mirrorSource.getValue();

    					if (mirrorName.trim().length() > 0 && mirrorName.endsWith(".teq") && AppState.pictureNrOf(mirrorName) >= 0)
    					{
    						main = AppState.pictureNrOf(mirrorName);
    					}   				
    				}
    			}
    		}
    		catch (Exception e)
    		{		
    			System.err.println("!!! IMaster.init() - HTML Parameter 'Main'  not found or not correct in browsing mode mirror, " + e.getMessage());
    			AppState.showMessage(AppState.errorPrefix + "Main ] or not correct, " + e.getMessage(), 1);
    		}

    		//
    		// draw main picture
    		AppState.setCurrentPicture(main);		
    		// Cleared after the start picture is selected, so later picture builds are not drawn
    		// as part of init.
    		AppState.drawTeqsAtInit = false;
    
    		if (AppState.variableStore != null)
    		{
    			// Published in the variable store so pictures can read these values.
    			AppState.variableStore.putValue("IsWebBrowser", "1");  
    			AppState.variableStore.putValue("IMaster.VERSION", "5.13.002");
    
    		}  
    
    		if (AppState.variableStore != null)
    		{
    			// Inactivity starts at 0 seconds from now; updateInactivityCounter counts up from
    			// lastUserActivity.
    			AppState.variableStore.putValue(AppState.inactivityCounterKey, "0");  
    			AppState.variableStore.putValue(AppState.inactivitySecondsKey, "0");  
    		}
    		AppState.lastUserActivity = AppState.nowMillis();
    
    		if (AppState.variableStore != null)
    		{
    			// The blink value starts at "0", and the auto-increment value must stay an integer
    			// string because updateBlinkingContainers parses it.
    			AppState.variableStore.putValue(AppState.blinkKey, "0");  
    			AppState.variableStore.putValue(AppState.autoIncrementKey, "0");  
    		} 
    
    		// keep the message box default value
    		if (AppState.variableStore != null && AppState.variableStore.hasValue(AppState.messageBoxKey) == false)
    		{ 
    			// Only sets the default when no value is present, so an existing message box text
    			// is kept.
    			AppState.variableStore.putValue(AppState.messageBoxKey, AppState.messageBoxDefault);
    		}	
    		AppState.lastBlinkTime = AppState.nowMillis();
     	 
    		logDebug("*** init() ended ***");
    	}
    	catch (Exception exc)
    	{ 
    		// Any exception skips the rest of init; the cursor is still restored and the listeners
    		// still added, but the flags set later in init keep their earlier values.
    		System.out.println("!!! IMaster.init() failed !" + exc.toString());
    	}
    	finally
    	{
    		if (AppState.appFrame != null)
    		{
    			AppState.appFrame.setCursor(defaultCursor);    
    		}
    	}
    	
    	// Added after the try block, so mouse input is wired up even when init returned early or
    	// failed.
    	addFocusListener(this);
    	addMouseListener(this);
    }

    /**
     * To load the pictures other than the first
     * 
     */
    public void initMultiTeqs()
    {
    	try
    	{	
    		// Builds entries 0 to lastFileIndex inclusive, so loadedPictures ends with
    		// lastFileIndex + 1 elements and each index equals its picture number; numbers below
    		// firstFileIndex only get a null placeholder.
    		if (firstFileIndex < lastFileIndex) 
    		{
    			String paramName = "";
    
    			for (int k = 0; k <= lastFileIndex; k++) 
    			{
    				if (k < firstFileIndex) 
    				{				
    					loadedPictures.addElement(null);
    					continue;
    				}
    
    				// Default name when no tag is read: project "Plant" and k = 2 give
    				// "Plant2.teq".
    				String teqFileName = AppState.projectName + k + ".teq";
    
    				// the file names are taken from the html tags
    				if (htmlVersion >= 2)
    				{	     
    					try 
    					{
    
    						// The highest index holds the init container when a container name is
    						// set; otherwise it is read from its own TEQnName tag like the others.
    						if (k == lastFileIndex)
    						{
    							if (initContainerTeq.length() > 0)
    							{
    								teqFileName = initContainerTeq;
    							}
    							else
    							{
    								paramName = "TEQ" + Integer.toString(k) + "Name";
    								teqFileName = getParameter(paramName);	   
    							}
    
    						}
    						else
    						{
    
    							paramName = "TEQ" + Integer.toString(k) + "Name";
    							teqFileName = getParameter(paramName);
    
    							// Before version 4 tag values get ".teq" appended unless already
    							// present; a missing tag throws here and the catch below keeps the
    							// default name.
    							if (htmlVersion < 4)
    							{    				
    								if (teqFileName.endsWith(".teq") == false)
    								{
    									teqFileName += ".teq";
    								}
    							}
    						}
    
    						// Records the picture number for this file name; the container is
    						// recorded under its own name.
    						if (teqFileName != null)
    						{
    							teqNameToNr.put(teqFileName, Integer.toString(k));  
    						}
    
    
    					}
    					catch (Exception exc) 
    					{
    						System.err.println("!!! IMaster.init() - HTML Parameter " + paramName + 
    								" not found or not correct, " + exc.getMessage());
    					}	    
    				}
    
    				// The container name is used as given, so a name like "INITCO.itq" keeps its
    				// extension; every other name gets ".teq" if it lacks it.
    				if (teqFileName.endsWith(".teq") == false && !teqFileName.equals(initContainerTeq))
    					teqFileName += ".teq";    			
    
    				// A picture is built now if it is the container, the message box, the mode is
    				// Standard Load, or htmlVersion is below 7. Otherwise its entry keeps a null
    				// picture and getPictureForNr builds it on demand; for example version 7 with
    				// "Load When Needed & Keep Nothing" leaves "Plant2.teq" unbuilt.
    				boolean loadTeq = false;
    				
    				if ((initContainerTeq.length() > 0) && (teqFileName.toLowerCase().trim()).equals(initContainerTeq.toLowerCase().trim()))
    				{
    					loadTeq = true;
    				}
    				if ((messageBoxName.length() > 0) &&  (teqFileName.toLowerCase().trim()).equals(messageBoxName.toLowerCase().trim()))
    				{
    					loadTeq = true;
    				}   
    				
    				if ((loadingMode.length() > 0) &&  (loadingMode.equals(loadModeStandard)))
    				{
    	    			loadTeq = true;
    				}   
    				if (htmlVersion < 7)
    				{
    					loadTeq = true;
    				}
    				
    				TeqPicture pic = null;
    
    				if (loadTeq)
    				{
    					if (offscreenImage == null) 
    					{
    						offscreenImage = createImage(appletWidth, appletHeight);
    						if (offscreenImage != null)
    							offscreenGraphics = offscreenImage.getGraphics();
    					}
    
    					try 
    					{
    						if (AppState.debugMode)
    							System.out.println("> initLoadMultiTeqs Loading teq file:" + teqFileName);
    
    						// Sets the number of the picture being built before its constructor
    						// runs.
    						AppState.setLoadingPictureNr(k);
    						pic = new TeqPicture(this, teqFileName);		
    
    					}
    					catch (Exception exc) 
    					{
    						System.out.println("Exception in IMaster.init() while Loading teq file:" + teqFileName + 
    								exc.toString());
    						AppState.showMessage(AppState.loadErrorKey, 1);
    						AppState.showMessage("  " + teqFileName, 1);
    					}
    				}
    				// Every built picture fills the buffer with its background, but only the
    				// container is painted.
    				if (((pic != null) && (offscreenGraphics != null))) 
    				{
    					// draw its background
    					offscreenGraphics.setColor(pic.getStyle().getBackground());
    					offscreenGraphics.fillRect(0, 0, appletWidth, appletHeight); 				
    
    					if (htmlVersion >= 2 && initContainerTeq.length() > 0)
    					{				
    						// The container is painted once with inInitDraw forced true and then
    						// released, and its entry keeps a null picture so it is not held in
    						// memory.
    						if (k == lastFileIndex)
    						{
    							// if a init container then should draw it
    							boolean saved = AppState.inInitDraw;
    
    							AppState.inInitDraw	= true;
    
    							pic.load();
    							pic.paint(offscreenGraphics);
    
    							pic.release();    					
    							AppState.inInitDraw = saved;
    
    							// it is never kept in loaded pictures list
    							pic = null;
    						}
    					}
    				}  
    
    				// Entries are appended in loop order, so each lands at index k; the current
    				// AppState.currentProps is stored with it and replaced for the next picture.
    				Vector itemSet = new Vector();
    
    				itemSet.addElement(pic);
    				itemSet.addElement(teqFileName);
    				itemSet.addElement(AppState.currentProps);
    
    				AppState.currentProps = new Properties();
    
    				loadedPictures.addElement(itemSet);
    			}
    		}
    	}
    	catch (Exception t)
    	{
    		// An exception here ends the loop, leaving loadedPictures shorter than lastFileIndex +
    		// 1.
    		System.out.println("!!! IMaster.initLoadMultiTeqs() failed !" + t.toString());
    	}    	
    }

    /**
     * to parse the a file containing the definitions of ppos
     */
    public  void parseInitPpoFile()
    {
    	BufferedInputStream reader = null;	
    	try
    	{
    		// Old definitions are dropped first, so the file fully replaces them rather than
    		// merging.
    		if (AppState.ppoDefinitions != null)
    		{
    			AppState.ppoDefinitions.clear();
    		}
    
    		int c;
    		StringBuffer sb;
    
    		// The file name may be relative; it is resolved against the page's document base.
    		URL url = new URL(getDocumentBase(), initPpoFile);
    
    		sb = new StringBuffer();
    
    		if (AppState.debugMode)
    			System.out.println("parseInitPPOAsciiFile File: " + url);
    
    		showStatus("IMaster.parseInitPPOAsciiFile(): Loading file " + initPpoFile);	
    
    		reader = new BufferedInputStream(url.openStream());
    
    
    		// Each byte is cast straight to a char, so bytes 0 to 255 become the same code points
    		// and multi-byte characters arrive as separate chars.
    		while ((c = reader.read()) >=0 ) 
    		{
    			sb.append((char)c);
    		}
    
    		reader.close();
    		String source = new String(sb);
    
    		if (this.debugEnabled)
    			System.out.println("> IMaster.parseInitPPOAsciiFile() done:\n" + source);
    
    
    		// Splitting on CR, LF and form feed also drops empty lines, because StringTokenizer
    		// skips consecutive delimiters.
    		StringTokenizer fileTok = new StringTokenizer(source, "\n\r\f");
    
    		try 
    		{
    			while (fileTok.hasMoreTokens() == true) 
    			{
    				String lin = fileTok.nextToken();	
    
    				// Header lines are skipped entirely.
    				if (lin.startsWith(PpoDefinition.PREFIX_HEADER) == true) 
    				{
    					continue;
    				}
    
    				try 
    				{
    					// The start and end markers are removed by length only, without checking
    					// their text; a line shorter than both markers throws and is reported by
    					// the per-line catch, and parsing goes on with the next line.
    					lin  = lin.substring(PpoDefinition.LINE_START.length(), lin.length()-PpoDefinition.LINE_END.length());
    					// Fields follow in fixed order: name, cross name, min, max, format, unit
    					// and write address; a missing field is only reported, and the definition
    					// is still stored with what was read.
    					StringTokenizer lin_tok = new StringTokenizer(lin, PpoDefinition.DELIMITER);
    					PpoDefinition ppoDef = new PpoDefinition();
    
    					ppoDef.selectionType = PpoSelection.TYPE_PPO;
    
    					// basic ppo name
    					if (lin_tok.hasMoreTokens() == true)
    					{
    						ppoDef.name = (lin_tok.nextToken()).trim();
    					}
    					else
    					{
    						System.out.println("!!in IMaster.parseInitPPOAsciiFile() while parsing a ppo extended def line should read " +
    								"the defined PPO name but no token available for that" + lin );
    					}
    
    					// ppo cross name
    					if (lin_tok.hasMoreTokens() == true)
    					{
    						ppoDef.setCrossName((lin_tok.nextToken()).trim());
    					}
    					else
    					{
    						System.out.println("!!in IMaster.parseInitPPOAsciiFile() while parsing a ppo extended def line should read " +
    								"the defined PPO runtime cross name but no token available for that" + lin );
    					}
    
    
    					// ppo min val
    					if (lin_tok.hasMoreTokens() == true)
    					{
    						ppoDef.setMinVal(lin_tok.nextToken());
    					}
    					else
    					{
    						System.out.println("!!ERROR in IMaster.parseInitPPOAsciiFile() while parsing a ppo extended def line should read " +
    								"the defined PPO min val but no token available for that" + lin );
    					}
    
    					// ppo max val;
    					if (lin_tok.hasMoreTokens() == true)
    					{
    						ppoDef.setMaxVal( (lin_tok.nextToken()).trim());
    					}
    					else
    					{
    						System.out.println("!!in IMaster.parseInitPPOAsciiFile() while parsing a ppo extended def line should read " +
    								"the defined PPO max val but no token available for that" + lin );
    					}
    					
    
    					// ppo format
    					if (lin_tok.hasMoreTokens() == true)
    					{
    						ppoDef.setFormat(( lin_tok.nextToken()).trim());
    					}
    					else
    					{
    						System.out.println("!!in IMaster.parseInitPPOAsciiFile() while parsing a ppo extended def line should read " +
    								"the defined PPO format val but no token available for that" + lin );
    					}
    					
    
    					// ppo unit
    					if (lin_tok.hasMoreTokens() == true)
    					{
    						ppoDef.setUnit((lin_tok.nextToken()).trim());
    					}
    					else
    					{
    						System.out.println("!!in IMaster.parseInitPPOAsciiFile() while parsing a ppo extended def line should read " +
    								"the defined PPO unit val but no token available for that" + lin );
    					}
    					
    
    					// ppo writeAddressStr
    					if (lin_tok.hasMoreTokens() == true)
    					{
    						// The write address is optional and a blank one is ignored; its
    						// absence is logged only in debug mode, unlike the other fields.
    						String strWriteAddress = lin_tok.nextToken();
    						
    						if ((strWriteAddress != null) &&
    								(strWriteAddress.trim()).length()  > 0 )
    						{
    							ppoDef.setWriteAddress( strWriteAddress.trim());
    						}
    
    					}
    					else
    					{
    						if (AppState.debugMode)
    							System.out.println("!!in IMaster.parseInitPPOAsciiFile() while parsing a ppo extended def line should read "
    	    								+ "the defined PPO ppoWriteAddressStr but no token available for that (may be a tcr file generated " +
    	    								"with an older editor and using newer IMaster ?) " + lin );
    					}
    					
    
    					if (AppState.ppoDefinitions != null) 
    					{
    						// Hashtable rejects a null key, so a line without even a name ends in
    						// the per-line catch; a repeated name replaces the earlier definition.
    						AppState.ppoDefinitions.put(ppoDef.name, ppoDef);
    					}
    
    
    				}
    				catch (Exception e) 
    				{
    					System.out.println("!!Exception in IMaster.parseInitPPOAsciiFile() while parsing a ppo extended def line " + lin + "  " + e.getMessage());
    				}
    			}
    		}
    		catch (Exception e) 
    		{
    			System.out.println("!!Exception in IMaster.parseInitPPOAsciiFile() while parsing " + source + "  " + e.getMessage());
    		}
    	}
    	catch (Exception e) 
    	{
    		System.err.println("!!! IMaster.parseInitPPOAsciiFile() failed !" + e.toString());
    	}
    	finally
    	{
    		try
    		{
    			if (reader != null)
    			{
    				reader.close();
    			}
    		}
    		catch (IOException ex)
    		{
    			System.out.println(" ! Exception in IMaster.parseInitPPOAsciiFile() while releasing ressources  " + ex.getMessage());
    		}
    	}
    
    }

    /**
     * Returns the page value unless a loaded tag file defines the key; the static tags map is
     * checked first and the html tags map last, so with Period 5000 on the page, 2000 in the
     * static file and 1000 in the tags file the result is 1000.
     */
    public String getParameter(String tag)
    {
        String st = super.getParameter(tag);
        
        try
        {
            // The overrides only apply once init has stored a non-empty file name, so calls made
            // earlier in init see page values only.
            if (this.staticHtmlTagsFileName.length() > 0 && AppState.staticTagsMap != null && 
                    true == AppState.staticTagsMap.containsKey(tag))
            {
                st = (String)AppState.staticTagsMap.get(tag);  
            }
            
            if (this.htmlTagsFileName.length() > 0 && AppState.htmlTagsMap != null && 
                    true == AppState.htmlTagsMap.containsKey(tag))
            {
               st = (String)AppState.htmlTagsMap.get(tag);  
            }    
        }
        catch (Exception e) 
        {
            System.out.println(" ! Exception in IMaster.getParameter() " + e.getMessage());
        }
    	  
    	return st;
    }
    
    /* 
     * To parse the HTML tags CSV file that may be given as applet param containing the html tags to be used to give values of some options
     * that overwrite the standard html param tags
     */
    public void parseHtmlTagsCsv(String iMasterHTMLTagsFileName, Hashtable tagsMap)
    {
    	BufferedReader reader = null;	

    	try
    	{
    		// With a null map nothing is read and nothing is cleared.
    		if (tagsMap == null)
    		{
    			return;
    		}
    
    		String tagName = "";
    		String tagValue  = "";
    
    		StringBuffer sbFile = null;
    		int c;
    		    		
    		// An empty file name leaves the map untouched, including entries from an earlier
    		// parse.
    		if (iMasterHTMLTagsFileName.length() > 0)
    		{
    			// the file name can include relative path
    			sbFile = new StringBuffer();
    
    			URL u = new URL(getDocumentBase(), iMasterHTMLTagsFileName);
    
    			if (AppState.debugMode)
    			{
    				System.out.println("parse IMasterHTMLTagsCSVFile File: " + u);    			
    			}
    			
    			 showStatus("IMaster.parseIMasterHTMLTagsCSVFile(): Loading file " + iMasterHTMLTagsFileName);
    			
    			 // read the first two bytes to detect a unicode byte order mark
    			 InputStream t = u.openStream();
    			 // The first two bytes are read from a separate stream; fewer than two bytes
    			 // leaves zeros in the array, which do not match the mark.
    			 byte[] byteArray = new byte[2];
    			 
    			 t.read(byteArray);
    			 t.close();
    			 
    			 // The whole file is first read with the platform default charset into sbFile.
    			 InputStreamReader streamReader = new InputStreamReader(u.openStream());    			 
    			 reader = new BufferedReader( streamReader );
    
    			 while( (c = reader.read()) >=0) 
    			 {
    				 sbFile.append((char)c);
    			 }
    			 
    			 // if unicode then reread it as unicode
    			 if ((byteArray[0] == -1) && (byteArray[1] == -2))
    			 {
    				 reader.close();
    				 streamReader = new InputStreamReader(u.openStream(), "UTF16");
    				 reader = new BufferedReader( streamReader );  
    			 }
    			 else
    			 { 				
    				 // Without a mark the text already read is re-encoded and decoded with the
    				 // default charset from memory, so no second download is needed.
    				 streamReader = new InputStreamReader( new ByteArrayInputStream(sbFile.toString().getBytes()));
    				 reader = new BufferedReader( streamReader );        
    			 }				
    			 
    			 if (AppState.debugMode)
    			 {
    				 System.out.println( "Encoding: " + streamReader.getEncoding());
    			 }
    		
    			 // Cleared only after the file was opened and read, so an error before this point
    			 // leaves the previous entries in place.
    			 tagsMap.clear();
    			 
    			while (true) 
    			{
    				String str = reader.readLine();
    
    				if (str == null)
    				{
    					if (AppState.debugMode)
    					{
    						System.out.println( "Finished parsing CSV file." );
    					}
    					
    					break;
    				}
    
    				int splitChar = -1;
    				// The separator is chosen by priority, not by position: any ';' wins over a
    				// tab, which wins over ','. For "Period,5;x" the name is "Period,5" and the
    				// value "x"; for "Main;3,4" the name is "Main" and the value "3,4".
    				if ((splitChar = str.indexOf(';')) >= 0 || (splitChar = str.indexOf('\t')) >= 0 || (splitChar = str.indexOf(',')) >= 0 )
    				{
    					tagName = "";
    					tagValue = "";		
    					
    					if (splitChar  < str.length())
    					{
    						tagName = str.substring(0, (splitChar));
    					}			
    					
    					if (	splitChar + 1 <= str.length())
    					{
    						tagValue= str.substring( splitChar + 1);
    					}			 
    
    					// A line starting with its separator has an empty name and is skipped;
    					// names and values are not trimmed, and a repeated name overwrites the
    					// earlier value.
    					if (tagName.length() > 0)
    					{
    						tagsMap.put(tagName, tagValue);			
    
    						if (AppState.debugMode)
    						{
    							System.out.println( tagName + ": " + tagValue );
    						}
    
    					}	
    				}
    			}
    		}
    	}
    	catch(Exception e) 
    	{
    		System.err.println ("!!! IMaster.parseIMasterHTMLTagsCSVFile() failed !" + e.toString());
    	}
    	finally
    	{
    		try
    		{
    			if (reader != null)
    			{
    				reader.close();			
    			}
    		}
    		catch (IOException ex)
    		{
    		}     
    	}
    }
    
    void createDataServer() 
    {
    	// Create IDataServer
    	// ----------------------------------------------------------------------
    	try 
    	{
    		// If construction throws, AppState.dataServer keeps the null that init assigned before
    		// this call.
    		AppState.dataServer = new DataServer(AppState.applet);
    		// A static flag, shared by every data server in this class loader.
    		DataServer.debug = debugEnabled;
    
    	}
    	catch (Exception ex) 
    	{
    		System.err.println("! DataServ has not be created, " + ex.toString());
    	}
    }

    /**
     * Resends the value list only when OrderPerView is on; the run loop sends it every cycle
     * anyway.
     */
    public void refreshOrderList()
    {
        if (this.orderPerView)
        {          
          // refresh only if in order mode 
          submitCurveProperties();
        }	
    }
    
    /**
     * Calling paint directly skips the default update, which would clear the area first; the
     * offscreen image covers the whole applet, so no clearing is needed.
     */
    public void update(Graphics g)
    {
        paint(g);
    }


    /**
     * create the warning button painter
     * it will be used as button to popup the message table
     */
    public void initWarningButton()
    {
    	try
    	{

    		// Without a message box name or a painter no button is configured, and paint and
    		// handleMousePress also check the name before using the painter.
    		if (   messageBoxName == null ||  messageBoxName.length() <= 0 || AppState.painter == null)
    		{
    			return;
    		}

    		// The button state and the painter are linked both ways, and every style setting below
    		// goes through this state.
    		ButtonState mboxState = new ButtonState();    
    		mboxState.setPainter(AppState.painter);
    		AppState.painter.setButtonState(mboxState);       
    		AppState.painter.getButtonState().getStyle().setFont(new Font("Arial", Font.BOLD, 12) );
    		AppState.painter.getButtonState().getStyle().setBold(true );	    
    		AppState.painter.getButtonState().getStyle().setVisible(true);
    
    		// The button is at most 80 by 25 pixels and at most half the applet in each direction:
    		// an applet of 120 by 40 gives a 60 by 20 button.
    		AppState.painter.getButtonState().getStyle().setHeight(Math.min(25, appletHeight/2));
    		AppState.painter.getButtonState().getStyle().setWidth(Math.min(80, appletWidth/2));
    
    		AppState.painter.getButtonState().getStyle().setForeground(Color.red);
    		AppState.painter.getButtonState().getStyle().setBackground(Color.black);
    
    		AppState.painter.getButtonState().getStyle().setAlign(0);
    		AppState.painter.getButtonState().getStyle().setValign(0);
    
    		// Both tables are emptied first so that a repeated init does not add duplicate rows.
    		AppState.painter.warningTable.items.removeAllElements();
    		AppState.painter.warningHeader.items.removeAllElements();
    
    		WarningEntry warningEntry = null;
    		WarningEntry emptyEntry1 = null;
    		WarningEntry emptyEntry2 = null;
    		WarningEntry emptyEntry3 = null;
    		WarningDefs warningHeader = null;
    
    		// The table gets one warning row followed by three empty rows, each created with its
    		// own kind constant.
    		warningEntry = new WarningEntry(WarningEntry.KIND_WARNING);    	
    		warningEntry.value.selectionType = PpoSelection.TYPE_WARNING;
    		warningEntry.value.name =  "WARNING";
    
    		AppState.painter.warningTable.items.addElement(warningEntry);
    
    		//empty
    		emptyEntry1 = new WarningEntry(WarningEntry.KIND_EMPTY_1);    	
    		emptyEntry1.value.selectionType = PpoSelection.TYPE_EMPTY;
    		emptyEntry1.value.name =  "";
    		AppState.painter.warningTable.items.addElement(emptyEntry1);
    
    		//empty
    		emptyEntry2 = new WarningEntry(WarningEntry.KIND_EMPTY_2);    	
    		emptyEntry2.value.selectionType = PpoSelection.TYPE_EMPTY;
    		emptyEntry2.value.name =  "";
    		AppState.painter.warningTable.items.addElement(emptyEntry2);
    
    		// empty
    		emptyEntry3 = new WarningEntry(WarningEntry.KIND_EMPTY_3);    	
    		emptyEntry3.value.selectionType = PpoSelection.TYPE_EMPTY;
    		emptyEntry3.value.name =  "";
    		AppState.painter.warningTable.items.addElement(emptyEntry3);
    
    		// The header's title selection is named after the message box picture and its text
    		// selection is empty.
    		warningHeader = new WarningDefs(WarningDefs.warningKey, WarningDefs.warningText);
    		warningHeader.title.selectionType = PpoSelection.TYPE_WARNING;
    		warningHeader.title.name =  messageBoxName;
    
    		warningHeader.text.selectionType = PpoSelection.TYPE_NONE;
    		warningHeader.text.name = "";
    
    		AppState.painter.warningHeader.items.addElement(warningHeader);
    
    	}
    	catch( Exception e1)
    	{
    		System.out.println("! Exception in IMaster.initMyIMasterWarningButton() " +  e1.toString());
    	}		
    }


    public void paint(Graphics g) 
    {    		
    	// Nothing is drawn when stopped or before start created the thread.
    	if (AppState.stopped)
    	{
    		return;
    	}
    
    	if (runnerThread == null)
    	{
    		return;
    	}
    
    	String curFileName = "";
    	String  boxFileName = this.messageBoxName;
    	boolean notMessageBoxView = true;

    	if (loginPhase == true)
    	{  		
    		try
    		{
    			// During the login phase, once more than 30 refresh periods have passed since
    			// initTime (150000 ms for a 5000 ms period), each paint shows a message unless
    			// browsing mode is active.
    			if (System.currentTimeMillis() - initTime > 30*refreshPeriod)
    			{
    				if (browsingModeActive == false)
    				{
    					AppState.showMessage("paint waiting for time since init > " + 30*refreshPeriod  + " ms to permit user login", 1 );
    				}		    			
    			}
    		}
    		catch (Exception err)
    		{
    			System.err.println("! paint  error dialog exception " + err.toString() );
    		}
    	}
    
    	// waiting to show the message table
    	if (AppState.viewState == 2)
    	{    			  			
    		// test if the current drawn view is the wrg box one if wrg box file and message  box is used
    		if (messageBoxName != null  && messageBoxName.length() > 0)
    		{
    
    			TeqPicture currentView = getCurrentView();
    
    			// The name is compared without ".teq" and ignoring case, so "Alarms.teq" and the
    			// box name "alarms" count as the message box view.
    			if (currentView != null && currentView.getTeq() != null  && currentView.getTeq().getName() != null && currentView.getTeq().getName().length() > 0 )
    			{
    				curFileName = currentView.getTeq().getName();
    
    				if (curFileName.endsWith(".teq"))
    				{
    					curFileName = curFileName.substring(0, curFileName.length()-".teq".length());
    				}
    			}
    
    			notMessageBoxView = true;
    
    			if (boxFileName != null && curFileName != null)
    			{
    				if (boxFileName.endsWith(".teq"))
    				{
    					boxFileName = boxFileName.substring(0, boxFileName.length()-".teq".length());
    				}
    
    				notMessageBoxView = (curFileName.toLowerCase()).equals(boxFileName.toLowerCase()) == false  ;
    			}
    
    
    			if (notMessageBoxView == true)
    			{
    				if (currentView != null && messageBoxName != null  && messageBoxName.length() > 0 && AppState.painter != null)
    				{	
    					if (AppState.variableStore != null)
    					{
    						// The pending AppState.messageText is moved into MessageBoxCO and then
    						// cleared.
    						if( AppState.variableStore.hasValue("MessageBoxCO") == false)
    						{    	              	
    							AppState.variableStore.putValue("MessageBoxCO", "WARNING TABLE !");
    						}
    
    						AppState.variableStore.setValue("MessageBoxCO", 
    								AppState.messageText);
    
    						AppState.messageText = "";	 
    						AppState.viewState = 0;
    					}    				
    
    					// store the last page for resuming on warning button
    					if (curFileName != null && curFileName.length() > 0 && AppState.variableStore != null)
    					{
    						// The current page name is stored so the message box view can return
    						// to it.
    						AppState.variableStore.setValue("LastPage", curFileName);		 
    					}
    
    					int boxNr = AppState.pictureNrOf(this.messageBoxName);	
    
    					if (boxNr >= 0)
    					{
    						AppState.setCurrentPicture(boxNr);
    					}
    				}  		
    			}
    		}
    
    
    		// Whatever happened above, viewState ends as 1 while pendingMessages is non-empty (the
    		// warning button shows) and 0 otherwise, so state 2 lasts one paint only.
    		if (pendingMessages.size() > 0)
    		{
    			AppState.viewState = 1;
    		}
    		else
    		{
    			AppState.viewState = 0;
    		}	
    	}
    	else
    	{
    		// in mirror browsing mode the shown picture follows the mirror source
    		if (browsingMode.equals("MIRROR") && AppState.mirrorReady == true)
    		{
    			if (mirrorSource != null && mirrorSource.name.length() > 0)
    			{
    				String mirrorName = mirrorSource.getValue();
    
    				if (mirrorName.trim().length() > 0 && mirrorName.endsWith(".teq") && AppState.pictureNrOf(mirrorName) >= 0)
    				{
    					int nextNr = AppState.pictureNrOf(mirrorName);
    					int currentNr = AppState.getCurrentPictureNr();
    					int boxNr = AppState.pictureNrOf(this.messageBoxName);
    
    					
    					if (nextNr != currentNr && currentNr != boxNr)
    					{
    						AppState.setCurrentPicture(nextNr);		
    					}   					
    				}
    			}
    		}
    
    		if (offscreenImage == null)
    		{
    			offscreenImage = createImage(appletWidth, appletHeight);
    
    			if (offscreenImage != null)
    			{
    				offscreenGraphics = offscreenImage.getGraphics();
    			}
    		}
    
    		// The change is measured before anything is updated; oldViewNr keeps the previous
    		// number for the jump back below.
    		boolean changed  = (AppState.getCurrentPictureNr() != lastViewNr);
    		int oldViewNr = lastViewNr;    	
    		TeqPicture lastView = getCurrentView();
    
    		// release the previous picture when the view changed
    		if (currentPicture != null && changed == true && lastView != null)
    		{
    			// lastViewNr is only advanced when a previous picture exists, so on the very first
    			// paint the stored -1 remains and the next paint sees a change again.
    			lastViewNr = AppState.getCurrentPictureNr();
    			currentPicture.release();
    
    			requestFocus(); // to force lost in any edit field
    		}
    
    		if (lastView != null)
    		{
    			// The second call returns the same picture, now built and stored by
    			// getPictureForNr.
    			currentPicture = getCurrentView();
    		}
    		else
    		{	    		
    			// try getting a picture name 
    			String viewName = "";
    
    			try
    			{
    				// The missing picture's number is turned into its file name by searching
    				// teqNameToNr values: with current number 5 and an entry "Trend.teq" to "5",
    				// the message names "Trend.teq".
    				viewName = Integer.toString(AppState.getCurrentPictureNr());
    
    
    				if (teqNameToNr != null)
    				{
    					boolean found = false;
    
    					Enumeration names = teqNameToNr.keys();
    
    					while (names.hasMoreElements() && found == false)
    					{
    						String key = (String) names.nextElement();
    						String nr = (String) teqNameToNr.get(key);
    
    						if (nr.equals(viewName) )
    						{
    							viewName = key;
    							found = true;
    						}
    					}
    				}
    
    			}
    			catch (Exception e2)
    			{
    			}
    
    			String msg =  "view to draw " + viewName + " is null so tries to jump back to last view ";
    
    			if (debugEnabled)
    			{
    				System.out.println(msg);
    			}
    
    			// The view goes back to the previously drawn number and the user is told which
    			// picture could not be shown.
    			AppState.setCurrentPicture(oldViewNr);		
    			lastViewNr = oldViewNr;
    			AppState.showMessage(AppState.viewNotFoundKey, 1);
    			AppState.showMessage("  " + viewName, 1);
    
    		}
    
    		if ((currentPicture != null) && (offscreenGraphics != null)) 
    		{
    
    			// a new picture is loaded only when the view is ready
    			if (changed == true && lastView != null)
    			{
    				// A new view is painted first and loaded only after the run thread's next send
    				// sets viewReady, so load() happens on a later paint.
    				redrawPending = true;
    				viewReady = false;		
    			}
    
    			// sets the background color
    			offscreenGraphics.setColor(currentPicture.getStyle().getBackground());
    
    			offscreenGraphics.fillRect(0, 0, appletWidth, appletHeight);
    
    			currentPicture.paint(offscreenGraphics); 	
    
    			// load() runs once per pending redraw and only after a send has completed since
    			// the view changed.
    			if (redrawPending == true && viewReady == true)
    			{
    				currentPicture.load();           
    
    				redrawPending = false;
    			}
    		}
    
    		if (offscreenImage != null) 
    		{
    			// The buffer is copied to the screen even when no picture was drawn, so the last
    			// image stays visible.
    			g.drawImage(offscreenImage, 0, 0, this);
    		}
    
    		// The message box test is repeated for currentPicture, which may differ from the view
    		// tested before the switch.
    		curFileName = "";
    		boxFileName = this.messageBoxName;
    		notMessageBoxView = true;
    
    		// test if the current drawn view is the wrg box one if wrg box file and message  box is used
    		if (currentPicture != null && currentPicture.getTeq() != null  && currentPicture.getTeq().getName() != null && currentPicture.getTeq().getName().length() > 0 )
    		{
    			curFileName = currentPicture.getTeq().getName();
    
    			if (curFileName.endsWith(".teq"))
    			{
    				curFileName = curFileName.substring(0, curFileName.length()-".teq".length());
    			}
    		}
    
    
    		if (boxFileName != null && curFileName != null)
    		{
    			if (boxFileName.endsWith(".teq"))
    			{
    				boxFileName = boxFileName.substring(0, boxFileName.length()-".teq".length());
    			}
    
    			notMessageBoxView = (curFileName.toLowerCase()).equals(boxFileName.toLowerCase()) == false  ;
    		}
    
    
    		// The warning button is painted directly on the screen graphics after the buffer copy,
    		// so it is redrawn on every paint while messages are pending and the message box is
    		// not shown.
    		if ((AppState.viewState == 1) && 
    				(notMessageBoxView == true )&&  
    				(messageBoxName != null  && messageBoxName.length() > 0) && 
    				(AppState.painter != null) )
    		{
    
    			PaintStyle s = AppState.painter.getButtonState().getStyle();
    			g.setFont(s.getFont());
    			AppState.painter.paintButtons(g, s.getX(), s.getY(), s.getWidth(), s.getHeight(), s.getTop(), s.getLeft(), s.getRight(), s.getBottom(), currentPicture.getContainer(), PaintDefaults.DEFAULT_TEXT, s.getBackground(), s.getForeground());
    		} 
    	}    
    	
    	// debug drawing
    	if ( debugUiVisible == true)
    	{
    
    	g.setFont(new Font("MS sans serif", Font.BOLD, 12));
    	g.drawString(debugText , 1, 10);
    	
    	if (debugField == null)
    	{
    		debugField = new TextField();
    
    		add(debugField);
    
    		 debugField.setBounds(1, 30, 100, 20);
    		 debugField.setFont(new Font("MS sans serif", Font.BOLD, 12));
    
    		 debugField.setText(debugText);
    	}
    	
    	if (debugField.isVisible() == false)
    	{
    		 debugField.setVisible(true);
    	}
    	
    	if (debugChoice == null)
    	{
    		debugChoice= new Choice();
    
    		add(debugChoice);
    
    		 debugChoice.setBounds(1, 60, 100, 20);
    		 debugChoice.setFont(new Font("MS sans serif", Font.BOLD, 12));
    
    		 debugChoice.add(debugText);
    		 debugChoice.add(debugText);
    		 debugChoice.add(debugText);
    		 debugChoice.add(debugText);
    		 debugChoice.add("abcdef");
    		 debugChoice.addItem(debugText);
    		 debugChoice.addItem("abc");
    	}
    	
    	if (debugChoice.isVisible() == false)
    	{
    		debugChoice.setVisible(true);
    	}
    	}
    
    
    } 


    /**
  	 * Pass properties to the data server
  	 *
  	 */
  	// ------------------------------------------------------------------------
  	protected synchronized void submitCurveProperties() 
  	{
  		// Nothing is sent until init finishes, so the run thread cannot send a half-built value
  		// list.
  		if (appletInitialized == false)
  		{
  			return;
  		}
  
  		// Starts from AppState's set of values to send and adds every curve's value name as both
  		// key and value, so repeated names appear once.
  		Properties cProps = AppState.getPropertiesToSend();
  		String localAppletName = AppState.appletName;
  		
  		Enumeration keys = AppState.curveMap.keys();
  		while (keys.hasMoreElements() == true) 
  		{
  			String key = (String) keys.nextElement();
  			if (key.trim().length() > 0) 
  			{
  				Vector cList = (Vector) AppState.curveMap.get(key);
  				if (cList != null) 
  				{
  					for (int i = 0; i < cList.size(); i++) 
  					{
  						CurveEntry curEntry = (CurveEntry) cList.elementAt(i);
  						if (curEntry != null && curEntry.value != null) 
  						{
  							cProps.put(curEntry.value.name, curEntry.value.name);
  						}
  					}
  				}
  			}
  		}
  		
  		// for mirror mode the mirror source is requested too
  		if (AppState.mainApplet != null && AppState.mainApplet.browsingMode.equals("MIRROR") )
  		{  			  				
  			if (AppState.mainApplet.mirrorSource != null  &&  AppState.mainApplet.mirrorSource.name.length() > 0)
  			{			
  				cProps.put(AppState.mainApplet.mirrorSource.name, AppState.mainApplet.mirrorSource.name);  				
  			}
  		}  
  		
  		// The method is synchronized so sends from init and from the run thread do not overlap on
  		// this applet.
  		sendPropertiesToServer( localAppletName, this.refreshPeriod, cProps);
  	}

  	// ------------------------------------------------------------------------
  	protected void sendPropertiesToServer(String localAppletName, int refreshPeriod, Properties cProps)
  	{
  		// After each completed send viewReady is set, which lets paint load a picture waiting
  		// since the last view change.
  		AppState.dataServer.sendProperties(localAppletName, refreshPeriod, cProps);

  		this.viewReady = true;
  	}
  	
  	
  	// ------------------------------------------------------------------------
  	protected void updateInactivityCounter()
  	{
  		try 
  		{
  			// Whole seconds since the last press or release, from the absolute difference: 12345
  			// ms gives 12; both keys receive the same value.
  			int diff = (int) Math.abs(AppState.nowMillis() -  AppState.lastUserActivity) / 1000;
  
  
  			if (AppState.variableStore != null)
  			{    		
  				AppState.variableStore.setValue(AppState.inactivityCounterKey, Integer.toString(diff));
  				AppState.variableStore.setValue(AppState.inactivitySecondsKey, Integer.toString(diff));
  			}    	    	
  		}
  		catch (Exception ex) 
  		{
  			System.out.println("Exception IMaster.updateInactivityCounter() " +  ex.getMessage());  			
  		}
  	}
  	
  	protected void updateBlinkingContainers()
  	{
  		try 
  		{
  			// Toggles at most once per refreshPeriod (10 ms when the period is not positive): with
  			// a 5000 ms period the blink value flips between "0" and "1" every 5 seconds or more,
  			// depending on the loop timing.
  			long diff = Math.abs(AppState.nowMillis() -  AppState.lastBlinkTime);
  			long rperiod = 10;
  			
  			if (this.refreshPeriod > 0)
  			{
  				rperiod = this.refreshPeriod;
  			}
  			
  			if (diff  >=  rperiod &&  AppState.variableStore != null)
  			{    		
  				// toggle containers            		
  				if ((AppState.variableStore.getValue(AppState.blinkKey)).equals("1"))
  				{
  					AppState.variableStore.setValue(AppState.blinkKey, "0"); 
  				}
  				else
  				{
  					AppState.variableStore.setValue(AppState.blinkKey, "1");      	
  				}
  
  				// autoincremented containers
  				try
  				{
  					// The auto-increment value rises by one on each toggle; a non-numeric value is
  					// reported and left as it is, while the toggle still counts.
  					int iValue = Integer.parseInt(AppState.variableStore.getValue(AppState.autoIncrementKey));
  					iValue++;
  					AppState.variableStore.setValue(AppState.autoIncrementKey, 
  							Integer.toString(iValue));
  				}
  				catch (Exception sp)
  				{
  					System.out.println("Exception IMaster.updateBlinkAndAutoIncrementedContainers() while reading autoincremented container " +  sp.getMessage());  			
  				}   
  
  
  				// The time is taken after the updates, so the next toggle waits a full period from
  				// here.
  				AppState.lastBlinkTime = AppState.nowMillis();
  			}
  		}
  		catch (Exception ex) 
  		{
  			System.out.println("Exception IMaster.updateBlinkAndAutoIncrementedContainers() " +  ex.getMessage());  			
  		}
  	}  
  	

  	/**
     * Main loop
     */
    // ------------------------------------------------------------------------
    public void run() 
    {
    	logDebug("\n> RUN()...");

    	Thread me = Thread.currentThread();
    	// The loop ends when AppState.running is false or stop() replaced runnerThread; the
    	// condition is checked only at the start of each cycle.
    	while (AppState.running && (runnerThread == me)) 
    	{
    		// Each cycle first updates local counters, then sends the value list, refreshes curve
    		// points and handles curve commands.
    		lastRunTime = AppState.nowMillis();
    		runCount++;
    
    		updateInactivityCounter();
    		updateBlinkingContainers();
    		submitCurveProperties();
    
    		updateMonAvailableCurves();
    
    		int loadsPending = processMoftCurves();    	
    		
    		if (repaintOnRefresh == true)
    		{
    			repaint();
    		}
    		
    		// The stopped flag is checked after each stage, so the thread leaves without waiting
    		// for the rest of the cycle.
    		if (AppState.stopped == true)
    		{
    			logDebug("EXIT Thread");
    			return;
    		}
    
    		try 
    		{
    			Thread.sleep(sleepInterval);
    		}
    		catch (InterruptedException ex) 
    		{
    			// An interrupt only ends the sleep early; the loop continues.
    			System.err.println("! IMaster.run Exception updateSpecialMOFTParts() 1..." + ex.toString());
    		}
    		
    		// repeat while curves are still loading
    		while (loadsPending > 0)
    		{
    			loadsPending = processMoftCurves();    				
    			
    			if (this.repaintOnRefresh == true)
    			{
    				repaint();
    			}
    			
    			updateInactivityCounter();
    			updateBlinkingContainers();
    
    			updateMonAvailableCurves();
    			
    			if (AppState.stopped == true)
    			{
    				logDebug("EXIT Thread");
    				return;
    			}
    
    			try 
    			{
    				Thread.sleep(sleepInterval);
    			}
    			catch (InterruptedException ex) 
    			{
    				System.err.println("! IMaster.run Exception updateSpecialMOFTParts() 2..." + ex.toString());
    			}    			
    		} 
    		
    		// offline alarms control            	            	
    		loadsPending = updateOfflineAlarms();	   
    
    		if (this.repaintOnRefresh == true)
    		{
    			repaint();
    		}
    
    		if (AppState.stopped == true)
    		{
    			logDebug("EXIT Thread");
    			return;
    		}
    		
    		try 
    		{
    			Thread.sleep(sleepInterval);	  
    		}
    		catch (InterruptedException ex) 
    		{
    			System.err.println("! IMaster.run Exception updateOfflineAlarmsLists() 1..." + ex.toString());
    		}
    
    		// Same fast repetition while offline alarm lists report pending loads.
    		while (loadsPending > 0)
    		{
    			loadsPending = updateOfflineAlarms();
    
    			if (this.repaintOnRefresh == true)
    			{
    				repaint();
    			}
    			
    			updateInactivityCounter();
    			updateBlinkingContainers();
    
    			if (AppState.stopped == true)
    			{
    				logDebug("EXIT Thread");
    				return;
    			}
    			try 
    			{
    				Thread.sleep(sleepInterval);
    			}
    			catch (InterruptedException ex) 
    			{
    				System.out.println("! IMaster.run Exception updateOfflineAlarmsLists() 2..." + ex.toString());
    			}    			
    		}			
    
    		if (this.repaintOnRefresh == true)
    		{
    			repaint();
    		}
    		
    		if (AppState.stopped == true)
    		{
    			logDebug("EXIT Thread");
    			return;
    		}
    		
    
    		try 
    		{    			
    			// Sleeps only the rest of the period: with 5000 ms and 1200 ms already spent it
    			// sleeps 3800 ms; if 6000 ms were spent the result is -1000 and sleepInterval (10
    			// ms) is used instead.
    			int per = this.refreshPeriod;
    			int diff = 0;
    			
    			if (lastRunTime > 0)
    			{
    				diff = (int)(AppState.nowMillis() - lastRunTime);
    			}
    
    			per = per - diff ;   			
    			
    			Thread.sleep(Math.max(per, sleepInterval));
    
    		}
    		catch (InterruptedException ex) 
    		{
    			System.err.println("! IMaster.run Exception ..." + ex.toString());
    		}
    	}  
    	
    	logDebug("\nEXIT FROM RUN().\n");
    }
    
    /**
     * Returns how many curve lists are still busy; each list in AppState.saiaCurves is driven by
     * the value of its first curve's selection, which acts as its load command.
     */
    public int processMoftCurves()
    {
    	int toExecute = 0;
    			
    	try 
    	{				
    		if (AppState.saiaCurves == null)
    		{
    			return toExecute ;
    		}
    
    		Enumeration keys = AppState.saiaCurves.keys();
    		while (keys.hasMoreElements() == true) 	
    		{
    			String key = (String) keys.nextElement();		
    
    			if (key.trim().length() > 0) 
    			{
    				Vector availableCurvesList = (Vector) AppState.saiaCurves.get(key);			
    
    				if (availableCurvesList != null)
    				{   
    					// the selection of the list's first curve is the load command source of the list
    					PpoSelection loadCommandSource  = null;
    					String loadCommand  = "0";
    
    					if(availableCurvesList.size() > 0) 
    					{
    						try 
    						{								
    							// A null first element leaves the command source null, and the
    							// whole list is then skipped, including drawing.
    							if (availableCurvesList.elementAt(0) != null)
    							{
    								if (availableCurvesList.elementAt(0) instanceof CurveEntry == false) 
    								{
    									System.out.println("ERROR IMaster.updateSpecialMOFTParts() " +
    										"igraphicMOFTSAIAvailbleCurves.elementAt(0) no instance of IGraphMACROTrendCurve so returns !!");
    
    									// Returning here discards the count of lists already
    									// processed in this pass.
    									return 0;
    								}
    
    								loadCommandSource = ((CurveEntry)availableCurvesList.elementAt(0)).curve.selection;
    								
    								loadCommand = loadCommandSource.getValue();
    							}
    						}
    						catch ( Exception err)
    						{
    							System.err.println("Exception IMaster.updateSpecialMOFTParts() " + err.getMessage());
    						}
    
    					}
    
    					if ((loadCommand.length() > 0) && (loadCommandSource != null))
    					{
    						if (loadCommand.equals("0"))
    						{
    						}
    
    						// START marks each loaded curve with state 1 and every other one with
    						// state 0, then the command value becomes "LOADINGDATAS" even if the
    						// loop failed.
    						if (loadCommand.equals("STARTLOADINGDATAS") == true) 
    						{
    							try 
    							{								
    								for (int j = 0; j < availableCurvesList.size(); j++) 
    								{										
    									if (availableCurvesList.elementAt(j) instanceof CurveEntry == false) 
    									{
    										System.out.println("ERROR IMaster.updateSpecialMOFTParts() " +
    											"igraphicMOFTAvailbleCurves.elementAt(j) no instance of IGraphMACROTrendCurve so returns !!");
    
    										return 0;
    									}	
    
    									CurveEntry aCurve = (CurveEntry)availableCurvesList.elementAt(j);
    
    									if (aCurve != null) 
    									{
    										 if (aCurve.curve.isLoaded())
    										 {
    										 	aCurve.curve.state = 1;
    										 }
    										 else
    										 {     										
    										 	System.out.println("! IMaster.updateSpecialMOFTParts() load MOFT available curves datas failed " +
    	    									"the moft specific objects are not correctly updated ");    							
    	
    										 	aCurve.curve.state = 0;								
    										 }
    									}
    								}
    							}
    							catch (Exception err) 
    							{
    								System.out.println("! IMaster.updateSpecialMOFTParts start load MOFT active curves datas failed "  +  err.getMessage());
    							}
    							finally 
    							{
    								loadCommandSource.setValue("LOADINGDATAS"); 
    							}
    						}
    
    						// STOP sets every curve to state 4 and the command value to
    						// "STOPINGLOADDATAS".
    						if (loadCommand.equals("STOPLOADINGDATAS") == true) 
    						{
    							try 
    							{								
    								for (int j = 0; j < availableCurvesList.size(); j++) 
    								{
    									if (availableCurvesList.elementAt(j) instanceof CurveEntry == false) 
    									{
    										System.out.println("ERROR IMaster.updateSpecialMOFTParts() " +
    											"igraphicMOFTAvailbleCurves.elementAt(0) no instance of IGraphMACROTrendCurve so returns !!");
    
    										return 0;
    									}
    
    									CurveEntry aCurve = (CurveEntry)availableCurvesList.elementAt(j);
    									if (aCurve != null) 
    									{							
    										aCurve.curve.state = 4;	
    									}
    								}
    							}
    							catch (Exception err) 
    							{
    								System.out.println("! IMaster.updateSpecialMOFTParts stop load MOFT active curves datas failed " + err.getMessage());
    
    							}
    							finally 
    							{
    								loadCommandSource.setValue("STOPINGLOADDATAS");
    							}
    						}
    
    						// The command goes back to "0" only when every curve is in state 0, 3
    						// or 5; for example states 0, 1 and 3 leave it unchanged and count
    						// this list as busy.
    						try 
    						{	
    							// check if all existing curves are in a waiting state
    							boolean allInWaitingState = true;
    							for (int j = 0; allInWaitingState && j < availableCurvesList.size(); j++) 
    							{
    								// Here and in the loops above, any element that is not a
    								// CurveEntry, null included, ends the whole pass with a result
    								// of 0.
    								if (availableCurvesList.elementAt(j) instanceof CurveEntry == false) 
    								{
    									System.out.println("ERROR IMaster.updateSpecialMOFTParts() " +
    										"igraphicMOFTSAIAvailbleCurves.elementAt(0) no instance of IGraphMACROTrendCurve so returns !!");
    
    									return 0;
    								}
    
    								CurveEntry aCurve = (CurveEntry)availableCurvesList.elementAt(j);
    								allInWaitingState = allInWaitingState 
    								&& (aCurve == null 		|| (aCurve.curve.state == 0)
    										|| (aCurve.curve.state == 3) 
    										|| (aCurve.curve.state == 5));
    							}
    
    							if (allInWaitingState == true) 
    							{
    								loadCommandSource.setValue("0");
    							}
    							else 
    							{
    								toExecute++;
    							}
    
    						}
    						catch (Exception err) 
    						{
    							System.out.println("! IMaster.updateSpecialMOFTParts stop load MOFT active curves datas failed poll check" + err.getMessage());
    						}
    
    						// Every curve of a list with a command source is drawn on each pass,
    						// whatever the command.
    						for (int j = 0; j < availableCurvesList.size(); j++) 
    						{
    							if (availableCurvesList.elementAt(j) instanceof CurveEntry == false) 
    							{
    								System.out.println("ERROR IMaster.updateSpecialMOFTParts() " +
    									"igraphicMOFTSAIAvailbleCurves.elementAt(0) no instance of IGraphMACROTrendCurve so returns !!");
    
    								return 0;
    							}
    
    							CurveEntry aCurve = (CurveEntry)availableCurvesList.elementAt(j);
    							if (aCurve.curve != null) 
    							{                                       
    								aCurve.curve.draw(aCurve.pictureNr, aCurve.value);
    							}
    						}						
    					}
    				}
    			}
    		} 				
    	}     		
    	catch (Exception ex) 
    	{
    		System.err.println("Exception IMaster.updateSaiaSpecialOFTDB() " + ex.getMessage());
    	}    		
    	
    	return toExecute ;
    }

  	
  /**
   * to update the curves points in the map of curves
   */
  public int updateMonAvailableCurves()
  {
  	int toExecute = 0;

  	try
  	{
  		// Runs at most once per refresh period of the main applet, measured from the last
  		// completed update.
  		if (Math.abs(AppState.nowMillis() - AppState.lastCurveUpdate) >=  AppState.mainApplet.refreshPeriod)
  		{     			

  			Enumeration keys = AppState.curveMap.keys();			

  			while (keys.hasMoreElements() == true) 
  			{
  				String key = (String) keys.nextElement();								

  				if (key.trim().length() > 0) 
  				{
  					Vector curves= (Vector) AppState.curveMap.get(key);
  					
  					if (curves != null ) 
  					{
  						for (int j = 0; j < curves.size(); j++) 
  						{
  							CurveEntry curve = (CurveEntry) curves.elementAt(j);
  							if (curve != null) 
  							{
  								curve.refreshPoints();
  							}

  						}
  					}
  				}
  			}	
  			
  			AppState.lastCurveUpdate = AppState.nowMillis();
  		}	
  	}   
  	catch  (Exception err)
  	{
  		System.out.println("! IMaster.updateMONAvailableCurvesPoints() failed, " + err.toString());
  	}
  	
  	// The result stays 0, so run never repeats its fast loop because of this method.
  	return toExecute;  	
  }
  
  
  /**
   * Returns the sum of what each enabled list's load(null, null) reports; run repeats its fast
   * loop while this is above 0.
   */
  public int updateOfflineAlarms()
  {
  	int toExecute = 0;

  	try 
  	{
  		if (AppState.offlineAlarmLists == null)
  		{
  			return toExecute ;
  		}

  		Enumeration keys = AppState.offlineAlarmLists.keys();

  		while (keys.hasMoreElements() == true) 
  		{
  			String key = (String) keys.nextElement();		

  			if (key.trim().length() > 0) 
  			{
  				OfflineAlarmList list = (OfflineAlarmList) AppState.offlineAlarmLists.get(key);			

  				if (list != null)
  				{   					
  					String alarmLoadAction = "0";

  					if (list.source != null)
  					{
  						try 
  						{
  							// A list without a source is skipped; an empty command value skips the
  							// list as well.
  							alarmLoadAction  = list.source.getValue();

  							if (alarmLoadAction .length() > 0)
  							{
  								if (alarmLoadAction.equals("0"))
  								{
  								}

  								// START puts a list with an enabled value into state 1, otherwise
  								// 0, and sets the command value to "LOADINGDATAS".
  								if (alarmLoadAction.equals("STARTLOADINGDATAS") == true) 
  								{
  									try 
  									{																													
  										if (list.enabled != null) 
  										{
  											list.state = 1;    
  										}
  										else 
  										{									   					   						
  											list.state = 0;								
  										}										
  									}
  									catch (Exception err) 
  									{
  										System.out.println("! IMaster.updateOfflineAlarmsLists() start load alarms failed "  +  err.getMessage());
  									}
  									finally 
  									{
  										list.source.setValue("LOADINGDATAS"); 
  									}
  								}

  								// STOP sets state 4 on enabled lists; the command value becomes
  								// "STOPINGLOADDATAS" in every case.
  								if (alarmLoadAction.equals("STOPLOADINGDATAS") == true) 
  								{
  									try 
  									{								
  										if (list.enabled != null) 
  										{
  											list.state = 4;	 
  										}
  									}
  									catch (Exception err) 
  									{
  										System.out.println("! IMaster.updateOfflineAlarmsLists() stop load datas failed " + err.getMessage());

  									}
  									finally 
  									{
  										list.source.setValue("STOPINGLOADDATAS");
  									}
  								}


  								try 
  								{	
  									if (list.enabled != null)
  									{
  										// back to the initial state when nothing is loading
  										if (list.state == 0 || 
  											list.state == 3  
  											|| list.state == 5)
  										{    
  											list.state = 0;    
  											list.source.setValue("0");
  										} 
  									}
  								}
  								catch (Exception err) 
  								{
  									System.out.println("! IMaster.updateOfflineAlarmsLists() stop load datas failed poll check" + err.getMessage() );
  								}

  								try 
  								{	
  									if (list.enabled != null)
  									{
  										// Every enabled list is loaded on each pass, whatever the
  										// command, and its return value adds to the pending count.
  										toExecute += list.load(null, null);    		
  									} 
  								}
  								catch (Exception err) 
  								{
  									System.out.println("! IMaster.updateOfflineAlarmsLists() load datas failed load call" + err.getMessage());
  								}
  							}
  						}
  						catch (Exception ex) 
  						{
  							System.err.println("Exception IMaster.updateOfflineAlarmsLists() while reading alarms list user load action " + ex.getMessage());
  						}    		    			
  					}
  				} 			
  			}
  		}
  	}     		
  	catch (Exception ex) 
  	{
  		System.out.println("Exception IMaster.updateOfflineAlarmsLists() " + ex.getMessage());
  	}    		

  	return toExecute ;
  }

  /**
   * starts the applet thread
   */
  public void start() 
  {
  	// A disabled applet gets no thread at all.
  	if (AppState.appletDisabled)    		
  		return;

  	logDebug("\nSTART()\n");
  	runCount = 0;
  	AppState.runtimeReady = true;

  	// A new thread is created only when none exists; stop() clears the field, so a start after
  	// stop gets a fresh thread.
  	if (runnerThread == null) 
  	{
  		runnerThread = new Thread(this);
  	}
  	runnerThread.start();
  }
    
  /**
   * stops the applet thread
   */
  public void stop() 
  {
  	logDebug("\nSTOP()\n");
    
  	// The thread is not interrupted; it leaves at its next loop check, which can be up to a
  	// refresh period later, while paint and the mouse handlers ignore input at once.
  	runnerThread = null;	
  } 
  
  public void destroy() 
  {
  	logDebug("\nDESTROY()\n");

  	super.destroy();
  }

  /**
   * handles a mouse press on the teq objects
   * @param mouseX mouse position x
   * @param mouseY mouse position y
   */
  public boolean handleMousePress( int mouseX, int mouseY) 
  {
  	// Input is ignored while stopped or without a thread, but true is still returned.
  	if (AppState.stopped )
  	{
  		return true;
  	}
  	if (runnerThread == null)
  	{
  		return true;
  	}
  	// Any press counts as user activity and resets both inactivity values to "0".
  	AppState.lastUserActivity = AppState.nowMillis();
  	
  	if (AppState.variableStore != null)
  	{    		
  		AppState.variableStore.setValue(AppState.inactivityCounterKey, "0");  
  		AppState.variableStore.setValue(AppState.inactivitySecondsKey, "0");  
  	}

      String curFileName = "";
      String  boxFileName = this.messageBoxName;

      boolean notMessageBoxView = true;

      boolean warningButtonHit = false;

      // save mouse click coordinates
      clickX = mouseX;
      clickY = mouseY;
      clickedButtonState = 0;

     // a visible text field loses its entry when clicking anywhere
     for (int k = 0; k < this.getComponentCount(); k++) 
     {
     	Component c = this.getComponent(k);

     	if (c != null && c instanceof TextField   && c.isVisible() == true )
     	{
     		ActionEvent actEvt = new ActionEvent(c, ActionEvent.ACTION_PERFORMED, null);

     		c.dispatchEvent(actEvt);
     	}
     }

     TeqPicture lastView = getCurrentView();

     // test if the current drawn view is the wrg box one if wrg box file and message  box is used
     if (lastView != null && lastView.getTeq() != null  && lastView.getTeq().getName() != null && lastView.getTeq().getName().length() > 0 )
     {
     	curFileName = lastView.getTeq().getName();

     	if (curFileName.endsWith(".teq"))
     	{
     		curFileName = curFileName.substring(0, curFileName.length()-".teq".length());
     	}
     }

     if (boxFileName != null && curFileName != null)
     {
     	if (boxFileName.endsWith(".teq"))
     	{
     		boxFileName = boxFileName.substring(0, boxFileName.length()-".teq".length());
     	}

     	notMessageBoxView = (curFileName.toLowerCase()).equals(boxFileName.toLowerCase()) == false  ;
     }

     // The warning button is hit-tested only when a message box is configured.
     if 	((messageBoxName  != null && messageBoxName.length() > 0) && 
     		(AppState.painter != null))
     {
     	warningButtonHit = AppState.painter.getButtonState().hitTest(mouseX, mouseY);
     }

     // test if the warning button was hit
     if ((notMessageBoxView == true )  && (warningButtonHit == true) &&
      	 (lastView != null) &&
     	 (AppState.viewState == 1) &&
     	 (messageBoxName != null && messageBoxName.length() > 0) &&
     	(AppState.painter!= null))
     {
     	if (AppState.variableStore != null)
     	{
     		if (AppState.variableStore.hasValue("MessageBoxCO") == false)
     		{
     			AppState.variableStore.putValue("MessageBoxCO", "WARNING TABLE !");
     		}

      		// Pending messages are joined with CRLF, e.g. "A" and "B" give "A\r\nB\r\n", stored as
      		// MessageBoxCO, and the list is emptied.
      		String messageList = "";

      		for (int i = 0; i < pendingMessages.size(); i++)
      		{
      			String pendingMessage = (String)pendingMessages.elementAt(i);
      			messageList += pendingMessage + "\r\n";
      		}

      		pendingMessages.removeAllElements();    						
      		AppState.viewState = 0;
      		AppState.variableStore.setValue("MessageBoxCO", messageList);    						
     	}

      	if (curFileName != null && curFileName.length() > 0)
      	{
      		AppState.variableStore.setValue("LastPage", curFileName);		 
      	}

    	IButtonP painter = AppState.painter;

    	// Only a painter of type EPainter receives the press itself.
    	if ( painter instanceof EPainter)
    	{
    		EPainter ePainter = (EPainter)painter;

    		ePainter.handleMousePress( mouseX, mouseY);
    	}
     }

     if (lastView != null)
     {
     	// The press always goes to the current picture as well, and its result decides how the
     	// release is routed.
     	clickedButtonState = lastView.handlePress(mouseX, mouseY);
     }
     
     return true;
  }
  
  /**
   * handles a mouse release on the teq objects
   * @param mouseX mouse position x
   * @param mouseY mouse position y
   */
  public boolean handleMouseRelease( int mouseX, int mouseY)
  {
  	if (AppState.stopped)
  	{
  		return true;
  	}
  	if (runnerThread == null)
  	{
  		return true;
  	}
  	AppState.lastUserActivity = AppState.nowMillis();
  	
  	if (AppState.variableStore != null)
  	{    		
  		AppState.variableStore.setValue(AppState.inactivityCounterKey, "0");   
  		AppState.variableStore.setValue(AppState.inactivitySecondsKey, "0");   
  	}

      TeqPicture lastView = getCurrentView();

      if (lastView != null )
      {  
      	// a release after a press on a button goes to the pressed position
      	if (clickedButtonState > 0)
      	{
      		lastView.handleRelease(clickX, clickY);
      	}
      	else
      	{    	  	  	
      		lastView.handleRelease(mouseX, mouseY);
      	}
      }	
    
      return true;
  }
  
  public void logDebug (String mes)
  {
    	{
    		if (debugEnabled == true)
    		{
    			System.out.println(mes);
    		}
    	}   
  }
  
  /**
   * to delete all objects not needed to free memory based on the loading mode
   */
  public void deleteNotNeededObjects()
  {    	
  	try 
  	{
  		// Loading modes apply only from htmlVersion 7; with Standard Load or Keep Objects nothing
  		// is deleted.
  		if (htmlVersion < 7)
  		{
  			return;
  		}

  		if ((loadingMode.length() > 0) &&  
  				((loadingMode.equals(loadModeKeepNothing)) || (loadingMode.equals(loadModeKeepTeqs))))
  		{ 
  			// 1 to delete the teqs  properties objects
  			//
  			if (loadingMode.equals(loadModeKeepNothing))
  			{
  				AppState.teqParams.clear();
  			}  			
  			AppState.saiaCurves.clear();		
  			AppState.offlineAlarmLists.clear();
  			AppState.curveMap.clear();
  			AppState.alarmNames.clear();
  			AppState.curveNames.clear();			
  			
  			// 2 delete loaded teqs objects			
  			for (int i = 0; i < this.loadedPictures.size(); i++)
  			{
  				Vector  pictureSet = (Vector)loadedPictures.elementAt(i);

  				boolean shouldDeleteTeq = true;

  				if (pictureSet != null)
  				{        					       			
  					if (pictureSet.size() > 1)
  					{
  						String teqName = (String)pictureSet.elementAt(1);

  						// except the warning teq
  						if (teqName != null && (teqName.toLowerCase().trim()).equals(this.messageBoxName.toLowerCase().trim()))
  						{
  							shouldDeleteTeq = false;

  						}
  					}

  					// Only the picture and its properties are dropped; the name stays so
  					// getPictureForNr can build the picture again.
  					if (shouldDeleteTeq == true)
  					{
  						pictureSet.setElementAt(null, 0);
  						pictureSet.setElementAt(new Properties(), 2);
  					}
  				}  					
  			}      		

  		} 
  	}
  	catch (Exception ex) 
  	{
  		System.out.println( "Exception in IMaster.deleteNotNeededObjectsBeforeSetNewPictureNr " + ex.getMessage());	  		
  	}
  }


  /**
   * returns the picture of the given number, loading it if it is not loaded yet
   * @param pictureToGetNr the number/index of the view to create and load
   */			  
  public  TeqPicture getPictureForNr(int pictureToGetNr)
  {
  	TeqPicture picture = null;

  	try 
  	{
  		// A negative or out-of-range number, or a null placeholder entry, gives null.
  		if (pictureToGetNr >= 0) 
  		{
  			if (loadedPictures.size() > pictureToGetNr) 
  			{
  				// get Set of picture object teq/properties
  				Vector pictureSet = (Vector) loadedPictures.elementAt(pictureToGetNr);
  				if (pictureSet != null) 
  				{
  					// get Teq - may be null
  					picture = (TeqPicture) pictureSet.elementAt(0);

  					// create it now                		
  					if (picture == null) 
  					{
  						TeqPicture tPic = null;
  						// The stored properties are put into AppState.currentProps while the
  						// picture is built, and saved back with it afterwards.
  						AppState.currentProps = new Properties();
  						String cName = "";
  						if (pictureSet.size() > 1) 
  						{
  							// sets name
  							cName = (String) pictureSet.elementAt(1);

  							if (pictureSet.size() > 2) 
  							{
  								AppState.currentProps = (Properties)pictureSet.elementAt(2);
  							}
  						}
  						if (cName != null && (cName.trim().length() > 0)) 	
  						{
  							if (offscreenImage == null) 
  							{
  								offscreenImage = createImage(appletWidth, appletHeight);
  								if (offscreenImage != null)
  								{
  									offscreenGraphics = offscreenImage.getGraphics();
  								}
  							}

  							try 
  							{
  								if (AppState.debugMode)
  								{
  									System.out.println("> IMaster.getIPictureForPictureNr() Loading teq file:" + cName);
  								}

  								// Sets the number of the picture being built before its
  								// constructor runs.
  								AppState.setLoadingPictureNr(pictureToGetNr);
  								tPic = new TeqPicture(this, cName);	
  							}
  							catch (Exception exc) 
  							{
  								System.out.println("Exception in IMaster.getIPictureForPictureNr() while Loading teq file:" + cName + 
  										exc.toString());
  								AppState.showMessage(AppState.loadErrorKey, 1);
  								AppState.showMessage("  " + cName, 1);
  							}						
  						}
  						if (tPic != null) 
  						{
  							// The new picture is stored and returned only when the offscreen
  							// graphics exist; otherwise null is returned and the entry stays
  							// empty.
  							if (offscreenGraphics != null) 
  							{
  								// set bkg color
  								offscreenGraphics.setColor(tPic.getStyle().getBackground());
  								offscreenGraphics.fillRect(0, 0, appletWidth, appletHeight);   

  								// Outside the init draw phase the picture is drawn once into the
  								// buffer right away; after init has set inInitDraw, loading is
  								// deferred to paint through redrawPending and viewReady.
  								if (AppState.inInitDraw == false)
  								{
  									boolean saved = AppState.inInitDraw;

  									AppState.inInitDraw	= true;

  									tPic.load();
  									tPic.paint(offscreenGraphics);
  									tPic.release();    					
  									AppState.inInitDraw = saved;    									
  								}
  								else
  								{
  									// the picture is loaded at the next paint
  									this.redrawPending = true;
  									this.viewReady = false;
  								}  								

  								pictureSet.setElementAt(tPic, 0);
  								pictureSet.setElementAt(cName, 1);
  								pictureSet.setElementAt(AppState.currentProps, 2);

  								AppState.currentProps = new Properties();
  								picture = (TeqPicture) pictureSet.elementAt(0);
  							}
  						}
  					}
  				}
  			}
  			else 
  			{
  				if (debugEnabled)
  					System.out.println(
  							"Error in IMaster.getIPictureForPictureNr can't get Appletstored IPicture for pictureToGetNr " + pictureToGetNr);
  			}
  		}
  	}
  	catch (Exception ex) {
  		System.out.println("Exception in IMaster.getIPictureForPictureNr " + ex.getMessage());
  	}
  	return picture;
  }
 
  
  /**
   * returns the picture of the current view, null if the current view is the init container
   */
  TeqPicture getCurrentView()
  {
	  TeqPicture currentView = null;
      boolean drawCurrent = true;

      // if the current view will be the init container then do not draw it
      if (this.htmlVersion >= 2 && this.initContainerTeq.length() > 0)
      {
      	if (AppState.getCurrentPictureNr()  == this.loadedPictures.size() - 1)
      	{
      		drawCurrent  = false;      		
      	}
      }
      
      if (drawCurrent == true)
      {
      	currentView = getPictureForNr( AppState.getCurrentPictureNr());
      }
      
      return	currentView;
  }

  /**
   *    Finds the applet's parent Top AWT frame
   *	  @return  a top AWT frame
   */
  public Frame getAppletFrame()
  {
  	// The frame is searched once and cached in AppState.appFrame.
  	if (AppState.appFrame != null)
  		return AppState.appFrame;

  	try 
  	{
  		Component parent = this;
  		// Without a Frame ancestor the walk reaches null and throws; the catch absorbs it and a
  		// new unattached Frame is created, so the result is never null.
  		while (parent instanceof Frame == false) 
  		{
  			parent = parent.getParent();
  		}
  		AppState.appFrame = (Frame) parent;
  	}
  	catch (Exception ex) 
  	{
  		System.out.println("! Exception in IMaster while searching for applet's frame " + ex.toString());
  	}
  		
  	if (AppState.appFrame == null)
  	{
  		AppState.appFrame = new Frame();
    }
  	return AppState.appFrame;
  }

  public void focusGained(FocusEvent e)
  {
  }
	
  public void focusLost(FocusEvent e)
  {
  }

  public void mouseClicked(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mousePressed(MouseEvent e)
  {
  	// Forwards the press position to handleMousePress; the remaining listener methods do nothing.
  	this.handleMousePress( e.getX(),  e.getY());
  }

  public void mouseReleased(MouseEvent e)
  {
  	// Forwards the release position to handleMouseRelease, which may replace it with the stored
  	// press position.
  	this.handleMouseRelease( e.getX(),  e.getY());
  }         
}
