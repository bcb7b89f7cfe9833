/*
 * Shows text content fetched from connectedPillar as a scrollable table of rows and lets the user
 * select rows at runtime. paint fetches the content when needsReload is set or repaintCounter
 * reaches refreshInterval. parseRows splits that content into rows of tab-separated cells and
 * column stops, and paint then draws the visible rows, grid lines, scroll bar and an XOR
 * highlight. runtimeMouseDown moves topRow and cursorRow and toggles selectedRows. runtimeAction
 * then writes the selected indexes and cell values to the targets named by warningDefList, and
 * tracks lastSelection so an unchanged selection is not written again.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class FileViewerP extends MPainter implements EPainter {
    
    
  /**
   * loadFrom sets this object's warningDefList, warningEntryList and columnModel to the painter's
   * own references after each load.
   */
  protected DataLinks dataLinks= new DataLinks();
	protected Frame parentFrame = null;
  
  
	/**
	 * Taken from the Graphics passed to each paint, and used there for row height, baselines and
	 * the wrapping widths.
	 */
	private FontMetrics fontMetrics = null;
	/**
	 * Added twice to the font height to give rowHeight, and once to each baseline; with 0,
	 * rowHeight equals the font height.
	 */
	private int cellPadding=0;  
	/**
	 * Horizontal gap in pixels between a cell's left edge and its text.
	 */
	private int textInset=2;
  
  
  private AuxRenderer auxRenderer=new AuxRenderer();


  /**
   * paint sets its geometry and counts only when ShowSB_4 or wideScrollBar is on; runtimeMouseDown
   * hit-tests against it and reads back the visible and total counts stored by the last paint.
   */
  private ScrollBar scrollBar=new ScrollBar();
	/**
	 * Set by runtimeMouseDown and cleared by runtimeMouseUp; paint passes both to scrollBar.paint
	 * to draw the pressed state.
	 */
	private boolean scrollDownPressed = false;
  private boolean scrollUpPressed = false;
 
  /**
   * Top-left corner of the last painted area, subtracted from mouse coordinates so clicks are
   * measured from the view's corner.
   */
  int originX=0;
  int originY=0;
  
  
	/**
	 * Forces paint to fetch content; after a paint with a connected pillar it stays true only when
	 * no runtime applet exists, so every such paint refetches.
	 */
	private boolean needsReload = true;
	/**
	 * Counts paints since the last fetch and is compared with refreshInterval; it is incremented
	 * even when the object is hidden.
	 */
	private int repaintCounter = 0;
  
  
  private String rawContent = null;  
  /**
   * Set by runtimeAction from the warning definitions; a non-null indexField or listField turns on
   * selection writing, highlighting and cursor movement.
   */
  private PpoSelection indexField = null,listField = null,columnNrField=null;
  /**
   * Vector of row Vectors of cell strings; null until the first non-null content arrives, and
   * paint may split rows in place.
   */
  private Vector rows=null;  
  
  
  /**
   * Reset to 17 on every paint and raised to 50 when wideScrollBar is set.
   */
  private int scrollBarWidth = 17;
  
  
  /**
   * Absolute index of the last selected row, -1 when nothing is selected.
   */
  private int selectedRow = -1;
  /**
   * topRow is the first drawn row; cursorRow is an offset within the visible rows, so after a
   * click selectedRow = topRow + cursorRow.
   */
  private int topRow = 0;
  private int cursorRow = 0;
  /**
   * Content of the previous parse after character conversion, compared with the next one to set
   * contentChanged.
   */
  private String lastContent = "";
  /**
   * The selectedIndexesString value at the last write to a target; paint and runtimeAction compare
   * against it to detect a changed selection.
   */
  private String lastSelection = "";
  /**
   * Largest cell count of any parsed row, at least 1; without column stops the view width is split
   * into this many equal columns.
   */
  private int maxColumns = 1;
  private int columnWidth = 0;
  private int viewWidth = 0;
  private int rowHeight = 1;
  /**
   * Only paint sets this, and only while it is negative, so it is computed from the first painted
   * height and kept afterwards.
   */
  private int visibleRowCount = -1;
  /**
   * Strings from the last "#sp;" line, each a column's left edge as a percentage of viewWidth.
   */
  private Vector columnStops = new Vector();  
  /**
   * A child of the view Graphics created and disposed for each cell, clipped to that cell's
   * rectangle.
   */
  private Graphics clipGraphics;
  /**
   * While true, the next paint calls runtimeAction once with both write flags; requestFirstPaint
   * sets it again.
   */
  boolean firstPaintPending = true;
  
  /**
   * Set by parseRows when the converted content differs from lastContent; it clears the selection
   * and forces a write in runtimeAction.
   */
  private boolean contentChanged=false;
  /**
   * Integer row indexes in the order they were selected; duplicates are avoided by toggleIndex.
   */
  public  Vector selectedRows=new  Vector();
  
  /**
   * In single-select mode this returns the first index with no separator. Otherwise every index is
   * followed by '+', so [2,5] gives "2+5+". paint and runtimeAction compare this exact form with
   * lastSelection.
   */
  public String selectedIndexesString()
  {
    String ret="";
    try{      
     for(int i=0;i<selectedRows.size();i++)
     {
       Integer seleI=(Integer)selectedRows.elementAt(i);
       if(seleI!=null)
       {
         ret+=seleI.toString();
         // Single-select stops at the first entry before any '+' is appended, so "5" is returned
         // rather than "5+".
         if(!this.multiSelect)break;
         ret+="+";
       }
     }
     return ret;
    }catch(Exception e){System.out.println("Exception in FileViewerP generateSelectedIndexesStr() "+e.getMessage());}
    return ret;
  }
  
  
  /**
   * lastSelection is left unchanged, so the next comparison in paint or runtimeAction sees the
   * cleared selection as a change.
   */
  public void deselectAllIndexes()
  {
    try{
      selectedRows.removeAllElements();
      this.selectedRow=-1;
    }catch(Exception e){System.out.println("Exception in FileViewerP deselectAllIndexes() "+e.getMessage());}
  }
  
  /**
   * A negative index clears everything. Single-select replaces the selection with this index.
   * Multi-select toggles by value: with [2,5], toggling 5 gives [2] and leaves selectedRow alone,
   * while toggling 7 gives [2,7] with selectedRow 7.
   */
  public void toggleIndex(int index)
  {
    try{           
      if(index<0)this.deselectAllIndexes();
      else {
        Integer seleI=new Integer(index);
        if(!this.multiSelect)
        {
          this.deselectAllIndexes();
          selectedRows.addElement(seleI);
          selectedRow=index;
        }
         else
         {
           if(selectedRows.contains(seleI))
           {
             selectedRows.removeElement(seleI);
           }
           else
           {
             selectedRows.addElement(seleI);
             this.selectedRow=index;
           }
        }
      }     
    }catch(Exception e){System.out.println("Exception in FileViewerP selDeselectIndex() "+e.getMessage());}
  }
  
  
  
  /**
   * Blank text leaves the selection as it is; null text throws inside the outer try, which prints
   * the error. Otherwise the selection is cleared and rebuilt with toggleIndex, so in multi-select
   * "2+x+5" gives [2,5] with "x" printed and skipped, and "3+3" toggles 3 on and off again,
   * leaving nothing selected.
   */
  public void setSelectedIndexesStr(String text)
  {
    try{
      if(text.trim().length()>0){
        this.deselectAllIndexes();
        // Turning '+' into a line break lets one tokenizer accept both separators, and empty
        // pieces such as a trailing '+' are dropped.
        String lines=text.replace('+','\n');
        StringTokenizer lineTokenizer = new StringTokenizer(lines,"\n\r\f");
        try{
          while(lineTokenizer.hasMoreTokens()) {
            String token=lineTokenizer.nextToken();
            try{
              int index=Integer.parseInt(token);
              // A negative token clears the selection and ends parsing, discarding indexes already
              // taken.
              if(index<0)
              {
                this.deselectAllIndexes();
                return;
              }
              this.toggleIndex(index);
              // Single-select keeps only the first valid index.
              if(!this.multiSelect)break;
              
            }catch(Exception e)
            {
              System.out.println("!!Exception in FileViewerP.setSelectedIndexesStr while converting indexi("+token+") to int in string to parse  "+lines+"  "+e.getMessage());
            }
          }
        }catch(Exception e){System.out.println("!!Exception in FileViewerP.setSelectedIndexesStr in string to parse  "+lines+"  "+e.getMessage());}
      }
    }catch(Exception e){System.out.println("Exception in FileViewerP setSelectedIndexesStr() "+e.getMessage());}
  }
  
  
  
	public FileViewerP()
	{
    super();
  
    // Replaces the column model with three definitions, F1, F2 and F3.
    this.columnModel=new ColumnModel();
    this.columnModel.columns=new Vector();
    this.columnModel.add(new ColumnDef(ColumnModel.COLUMN_F1,"F1"));
    this.columnModel.add(new ColumnDef(ColumnModel.COLUMN_F2,"F2"));
    this.columnModel.add(new ColumnDef(ColumnModel.COLUMN_F3,"F3"));
  }
	public int getTypeID()
	{
		return super.getTypeID();
	}
	public int getPainterTypeID()
	{
		return super.getPainterTypeID();
	}
	public int getPainterVersionNumber()
	{
		return super.getPainterVersionNumber();
	}
  public int getClassVersionNumber()
	{
		return super.getClassVersionNumber();
	}
  public void reset()
  {
    super.reset();
  }
  
  
  /**
   * Chosen by checkIfMacroAlarmingExt; paint passes it the visible row count and asks it whether
   * to draw.
   */
  public AlarmingMacroExt macroExt=null;
	/**
	 * Draws into a child Graphics created at the offset-adjusted rectangle, so all later
	 * coordinates are relative to that corner; each path that creates the child disposes it.
	 */
	public void paint(Graphics g,int x,int y,int width,int height,Color backgroundColor,Color textColor,boolean paintHatchesAvailable,boolean paintHatches,Component parentComp,int sa,int borderStyle,int borderWidth)
	{
    super.paint(g,x,y,width,height,backgroundColor,textColor,paintHatchesAvailable,paintHatches,parentComp,sa,borderStyle,borderWidth);
    //restore passed parameters
		int xx=x+this.offsetX;
		int yy=y+this.offsetY;
		int w=width+this.offsetWidth;
		int h=height+this.offsetHeight;
		Graphics appletG=null;
		try{
      // At runtime, nothing is drawn here until the applet reports it is ready.
      if(AppState.runtimeApplet!=null && !AppState.runtimeReady) return;
      
      
      this.parentComponent=parentComp;
      this.scrollBarWidth=17;
      // viewWidth and columnWidth start at the full width on each paint and are narrowed below.
      this.viewWidth=w;
      this.columnWidth=w;
      this.originX=xx;
      this.originY=yy;
      appletG = g.create(xx,yy,w,h);
      
			repaintCounter++;
			if(this.FlagInvisibleObject || this.runFlagDinamicalyHidden) {appletG.dispose(); return;}
      if(this.wideScrollBar) this.scrollBarWidth=50;
      if(this.AddBorders)
      {
        appletG.setColor(this.backColor);
        appletG.fillRect(borderWidth,borderWidth,w-2*borderWidth,h-2*borderWidth);
      }
      this.fontMetrics=g.getFontMetrics();
      // For example, a font height of 15 with padding 0 gives rowHeight 15.
      this.rowHeight=2*this.cellPadding+fontMetrics.getHeight();
			if (this.visibleRowCount<0)
			{
				// With h 100 and rowHeight 15 this gives 6; Math.max keeps the divisor at least 1.
				this.visibleRowCount=(int)Math.floor(h/Math.max(1,this.rowHeight));
        if(this.macroExt!=null){
          this.macroExt.setVisibleRowCount(this.visibleRowCount);
        }
        
			}
      if(ShowSB_4 || this.wideScrollBar)
        this.viewWidth=w-this.scrollBarWidth;
      
      // The extension is consulted only at runtime, and only if the configuration does not
      // restrict it or the pillar is local. If checkSelection changes the number of selected rows,
      // the whole selection is dropped. If it returns false, nothing further is drawn on this
      // paint.
      if (AppState.runtimeApplet!=null && (!AppState.config.restrictMacroExt || (this.connectedPillar!=null && this.connectedPillar.kind.equals(PpoSelection.KIND_LOCAL)))) if(this.macroExt!=null){
        int selectedCount=this.selectedRows.size();
        boolean shallRepaint=macroExt.checkSelection(this.selectedRows,this.rows,this.multiSelect);
        if(selectedCount!=this.selectedRows.size()) this.deselectAllIndexes();
        if(!shallRepaint) {
          appletG.dispose();
          return;
        }
      }
      
      
      
      if(this.connectedPillar!=null){
        
        // Equal column share, for example 300 / 3 columns = 100 pixels.
        this.columnWidth=this.viewWidth/this.maxColumns;
        // With refreshInterval 5, content is fetched on every fifth paint. With a negative
        // interval the counter test always passes and resets, but the inner test fetches only when
        // needsReload is set.
        if(this.needsReload || this.repaintCounter>=this.refreshInterval)
        {
          this.repaintCounter = 0;
          if(this.refreshInterval>=0 || this.needsReload)
          {
            this.rawContent=connectedPillar.getValue();              //get file in some way
            // A null value keeps the previous rows.
            if(this.rawContent!=null) this.rows= this.parseRows(this.rawContent); //split and parse
            // New content clears the selection, since old indexes point into the previous rows.
            if(this.contentChanged) this.deselectAllIndexes();
            // With both flags false this only rebinds indexField and listField and writes nothing.
            this.runtimeAction(WarningDefs.RUNTIME_SCRIPT_ID,false,false);
          }
        }
        this.needsReload = AppState.runtimeApplet==null;
      }
      
    
      if(!this.multiSelect && this.selectedRows.size()>1) this.deselectAllIndexes();
      // A non-blank presetSelection replaces the current selection on each runtime paint.
      if(this.presetSelection.trim().length()>0 && AppState.runtimeApplet!=null) this.setSelectedIndexesStr(this.presetSelection);      
      // When the selection differs from the last one written and a target is bound, it is written
      // and the view scrolls so the selected row is the last visible one. With 20 rows, 6 visible
      // and selectedRow 10, topRow becomes 5 and cursorRow 5; an out-of-range selectedRow scrolls
      // to the top.
      if(this.selectedIndexesString().compareTo(this.lastSelection)!=0 && (this.indexField!=null || this.listField!=null) && AppState.runtimeApplet!=null)
      {
        this.runtimeAction(WarningDefs.RUNTIME_SCRIPT_ID,true,false);
        if(rows!=null)
        {
          int wouldBeVisibleRowCount=Math.min(this.rows.size(),h/(2*this.cellPadding+this.fontMetrics.getHeight()));
          this.topRow=0;
          this.cursorRow=0;
          int index=0;
          if(selectedRow>=0 && selectedRow<rows.size()) index=selectedRow;
          topRow=Math.max(0,index-wouldBeVisibleRowCount+1);
          cursorRow=index-topRow;
        }
      }
      
      if(this.rows!=null)
	  	{
		  	appletG.setColor(this.foreColor);
			  // Up to visibleRowCount + 2 rows are drawn from topRow, so a partly visible bottom
			  // row still appears; the label lets the cell loop stop all rows once a baseline
			  // passes the bottom.
			  rowLoop:
			  for(int row=this.topRow;row<this.rows.size() && row-this.topRow<=this.visibleRowCount+1;row++)
		  	{
          
          // When transformMenuText is on, a single-cell row wider than viewWidth - 3 pixels is
          // replaced by two rows in place. Later rows shift down and the loop reaches the right
          // part next, so it can be split again. The split rows stay in rows until the next parse,
          // so selection indexes count them.
          Vector cells=(Vector)this.rows.elementAt(row);
          
          // wrap single-cell rows that are wider than the view into two rows
          if(this.transformMenuText  && cells.size()==1)
          {
            String cellS=(String)cells.elementAt(0);
            if(cellS.length()>0)
            {
              StringTokenizer wordTokenizer = new StringTokenizer(cellS," ");
              int wordCount=wordTokenizer.countTokens();
              
              // One word after leading spaces: the cut falls at the last leading space, so "  abc"
              // gives a row " " and a row "abc".
              if(wordCount==1 && cellS.startsWith(" ") && this.fontMetrics.stringWidth(cellS)>this.viewWidth-4+1)
              {
                  String cellSLeft=cellS;
                  String cellSRight=cellS;                   
                  
                  int spaceIndex=cellSLeft.lastIndexOf(" ");
                  cellSLeft=cellSLeft.substring(0,spaceIndex);
                  cellSRight=cellSRight.substring(spaceIndex,cellSRight.length());                  
                  this.rows.removeElementAt(row);
                  
                  if(cellSRight.startsWith(" ")) cellSRight=cellSRight.substring(1,cellSRight.length());
                  
                  
                  Vector newRow=new Vector();
                  newRow.addElement(cellSLeft);
                  this.rows.insertElementAt(newRow,row);
                  
                  newRow=new Vector();
                  newRow.addElement(cellSRight);
                  this.rows.insertElementAt(newRow,row+1);
              }
              
              if(wordCount>1 && this.fontMetrics.stringWidth(cellS)>this.viewWidth-4+1)
              {
                  this.rows.removeElementAt(row);                  
                  String sLeft=cellS;
                  String sRight=cellS;
                  // If the first word fits, characters move from the end of the left part to the
                  // right part until the left part fits. If the left part still holds more than
                  // one word, the cut then backs up to the last space, so a trimmed "alpha beta
                  // ga" becomes "alpha beta " and "gamma".
                  if(this.fontMetrics.stringWidth(wordTokenizer.nextToken())<=this.viewWidth-4+1)
                  {
                      sLeft=cellS;
                      sRight="";
                      while(this.fontMetrics.stringWidth(sLeft)>this.viewWidth-4+1)
                      {
                        sRight=sLeft.substring(sLeft.length()-1,sLeft.length())+sRight;
                        sLeft=sLeft.substring(0,sLeft.length()-1);
                      }

                      if(sLeft.length()>0)
                      {
                        StringTokenizer wordTokenizer2 = new StringTokenizer(sLeft," ");
                        if(wordTokenizer2.countTokens()>1)
                        {
                            // move the cut back to the last space
                            while(!sLeft.endsWith(" "))
                            {
                                sRight=sLeft.substring(sLeft.length()-1,sLeft.length())+sRight;
                                sLeft=sLeft.substring(0,sLeft.length()-1);
                            }                        
                         }
                      }
                      
                  }else 
                  {
                      // If the first word alone is too wide, the cut is made just before the first
                      // space.
                      int spaceIndex=sLeft.indexOf(" ");
                      sLeft=sLeft.substring(0,spaceIndex);
                      sRight=sRight.substring(spaceIndex,sRight.length());
                  }


                  // The right part loses a single leading space so the new row starts with the
                  // word.
                  if(sRight.startsWith(" ")) sRight=sRight.substring(1,sRight.length());

                  Vector newRow=new Vector();
                  newRow.addElement(sLeft);
                  this.rows.insertElementAt(newRow,row);                  

                  newRow=new Vector();
                  newRow.addElement(sRight);
                  this.rows.insertElementAt(newRow,row+1);
              }
            }
          }
          
          // Re-read because the row may have been replaced by its left part.
          cells=(Vector)this.rows.elementAt(row);
          
          String colorStr=null;
          appletG.setColor(this.foreColor);
          // A value of 1 means colorStr sets the text color and 0 means it fills the background;
          // both values and colorStr carry over to later cells of the same row until another
          // prefix appears.
          int useFillColorFlag=1;
          int red=0,green=0,blue=0;
		  		for(int col=0;col<cells.size();col++)
			  	{
            String cellS=(String)cells.elementAt(col);
            // cells may start with "#sfc<r,g,b>#" (text color) or "#sbc<r,g,b>#" (background color)
            if(cellS.length()>0)if(cellS.charAt(0)=='#'){
              
              // The color part is taken from the sixth character up to the next '#', and the text
              // follows it. For example, "#sfc:255,0,0#Alarm" draws "Alarm" in red. If '#' comes
              // right after, the cell is drawn unchanged.
              if(cellS.startsWith("#sfc"))
              {
                useFillColorFlag=1; 
                String cellString=cellS.substring(5);
                int index=cellString.indexOf('#');
                if(index>0){
                  colorStr=cellString.substring(0,index);
                  cellS=cellString.substring(index+1);
                }
              }else if(cellS.startsWith("#sbc"))
              {                
                useFillColorFlag=0;
                String cellString=cellS.substring(5);
                int index=cellString.indexOf('#');
                if(index>0){
                  colorStr=cellString.substring(0,index);
                  cellS=cellString.substring(index+1);
                }
              } 
              
              if(colorStr!=null)
              {
                red=0;green=0;blue=0;
                // Components may be separated by spaces, commas or semicolons; a missing or
                // non-numeric one stays 0. A value outside 0..255 makes new Color throw, which
                // ends this paint in the outer catch.
                StringTokenizer colorTokenizer = new StringTokenizer(colorStr," ,;");
                if(colorTokenizer.hasMoreTokens())try{red=Integer.parseInt(colorTokenizer.nextToken());}catch(Exception e){}
                if(colorTokenizer.hasMoreTokens())try{green=Integer.parseInt(colorTokenizer.nextToken());}catch(Exception e){}
                if(colorTokenizer.hasMoreTokens())try{blue=Integer.parseInt(colorTokenizer.nextToken());}catch(Exception e){}
                
                if(useFillColorFlag!=0) appletG.setColor(new Color(red,green,blue));
                else appletG.setColor(new Color(red,green,blue));
              }
            }
				    // Baseline = ascent + padding + visible index * rowHeight; for example 12 + 0
				    // + 2 * 15 = 42 for the third visible row.
				    int y2=this.fontMetrics.getAscent()+this.cellPadding+(row-this.topRow)*this.rowHeight;			
					  
            if(y2>h) break rowLoop;
					  int x2 = col*this.columnWidth;
            int w2=x2+this.columnWidth;
            
            // column stops are given as percentages of the view width
            if(this.columnStops.size()>=1&&this.columnStops.size()>col)
            { 
              // Column col starts at its stop percentage of viewWidth and ends at the first later
              // stop below 100, or else at viewWidth. With stops "0,25,60" and viewWidth 400,
              // column 1 spans 100 to 240; columns past the last stop keep the equal-width layout.
              w2=this.viewWidth;
              try{
                x2=Math.abs(Integer.parseInt((String)this.columnStops.elementAt(col))*this.viewWidth/100);
               }catch(Exception e){System.out.println("Exception11 in FileViewerP Paint() "+e.getMessage());}
              
              boolean foundMaxColWidth=false;
              for(int i=col+1;!foundMaxColWidth && this.columnStops.size()>i;i++)
              {
                try{ foundMaxColWidth=Math.abs(Integer.parseInt((String)this.columnStops.elementAt(i)))<100;
                }catch(Exception e){System.out.println("Exception12 in FileViewerP Paint() "+e.getMessage());}
                
                if(foundMaxColWidth)try{
                  w2=Math.abs(Integer.parseInt((String)this.columnStops.elementAt(i))*this.viewWidth/100);
                }catch(Exception e){System.out.println("Exception13 in FileViewerP Paint() "+e.getMessage());}
              }
            }
            
            clipGraphics = appletG.create();
            // Clipping to the cell keeps long text from spilling into the next column.
            clipGraphics.clipRect(x2,(row-this.topRow)*this.rowHeight,Math.abs(w2-x2),this.rowHeight);
            
            if(colorStr!=null)
            {              
              // A background color fills the cell first and then switches back to foreColor so the
              // text stays readable.
              if(useFillColorFlag!=0)  clipGraphics.setColor(new Color(red,green,blue));
              else if(useFillColorFlag==0) 
              {
                clipGraphics.setColor(new Color(red,green,blue));
                clipGraphics.fillRect(x2,(row-this.topRow)*this.rowHeight,Math.abs(w2-x2),this.rowHeight);
                clipGraphics.setColor(this.foreColor);
              }
            }
                      
            clipGraphics.drawString(cellS,this.textInset+x2,y2);
            clipGraphics.dispose();
            
					}
				}

        
        
        if((this.ShowSB_4 || this.wideScrollBar) )
        {
          // The bar sits 2 pixels in from the right, top and bottom edges; its visible count is
          // capped by the number of rows.
          this.scrollBar.setX(Math.max(0,w-this.scrollBarWidth-2));
          this.scrollBar.setY(2);
          this.scrollBar.setHeight(h-4);
          this.scrollBar.setWidth(this.scrollBarWidth);
          this.scrollBar.setButtonSize(this.scrollBarWidth);
          this.scrollBar.setSelectedIndex(0);
          this.scrollBar.setVisibleCount(Math.min(this.rows.size(),h/(2*this.cellPadding+this.fontMetrics.getHeight())));
          this.scrollBar.setTotalCount(this.rows.size());
          this.scrollBar.setTopIndex(this.topRow);
          this.scrollBar.paint(appletG,this.scrollDownPressed,this.scrollUpPressed);
        }
        
        appletG.setColor(this.foreColor);
        
        
        
        
        if(this.ShowHL_5)
        {         
          // One line per row boundary of the whole list, measured from the top of the view; lines
          // below h are clipped.
          for(int i=1;i<this.rows.size();i++) appletG.drawLine(2,i*this.rowHeight,this.viewWidth-4,i*this.rowHeight);
        }        
        if(this.ShowVL_6)
        {            
          // Without stops, lines separate the equal columns. With two or more stops, a line is
          // drawn at each stop except the first. A single stop draws no vertical lines.
          if(this.columnStops.size()==0) for(int i=1;i<this.maxColumns;i++) appletG.drawLine(i*this.columnWidth,2,i*this.columnWidth,h-4);
          if(this.columnStops.size()>1){
            
            for(int i=1;i<this.columnStops.size();i++)
            {
              int x2 = i*this.columnWidth;
              try{
                x2=Math.abs(Integer.parseInt((String)this.columnStops.elementAt(i))*this.viewWidth/100);
              }catch(Exception e){System.out.println("Exception14 in FileViewerP Paint() "+e.getMessage());}
            
              appletG.drawLine(x2,2,x2,h-4);
            }
          }
        }
        
        
        
		  	if(this.indexField!=null || this.listField!=null)
        {
          // highlight the visible selected rows
          for(int i=0;i<this.selectedRows.size();i++)
          {
            // Rows above topRow are skipped, and rows up to visibleRowCount below it are inverted.
            // XOR against backColor swaps foreground and background, so painting the same row
            // twice would undo it.
            Integer rowI=(Integer)this.selectedRows.elementAt(i);
            if(rowI!=null){
              int row=rowI;
              if(row>=this.topRow)
              {
                row-=this.topRow;
                if(row<=this.visibleRowCount)
                {
                  appletG.setXORMode(this.backColor);
                    appletG.fillRect(1, row*this.rowHeight+1, this.viewWidth-2, this.rowHeight-1);
                  appletG.setPaintMode();
                }
              }
            }
          }
        }
       
        
      }
       // The flag is cleared before the call, so if rows is still null or empty the call returns
       // at once and no write happens until requestFirstPaint sets the flag again.
       if(this.firstPaintPending)
       {
         this.firstPaintPending=false;
         this.runtimeAction(WarningDefs.RUNTIME_SCRIPT_ID,true,true);
       }
      

      if(this.AddCaption1)AuxRenderer.drawCaption(appletG,"",0,0,w,h,null,null);
      if(this.ShowBorders_3)
      {
        appletG.setColor(this.foreColor);
        AppState.drawBorder(appletG,0,0,w,h,this.foreColor,borderStyle,borderWidth);
      }
      appletG.dispose();
		}catch(Exception e){System.out.println("Exception2 in FileViewerP Paint() "+e.getMessage()); if(appletG!=null) appletG.dispose();}
	}
  
  
  
  
  /**
   * Searches the warning entries for the first alarm or event entry whose field is a macro with a
   * name starting with one of three prefixes. For that entry it takes the extension cached under
   * the macro name, or creates one by class name, calls init on it and caches it. Painters naming
   * the same macro therefore share one extension. Once macroExt is set the loop does not run, so
   * an existing extension is never replaced.
   */
  public void checkIfMacroAlarmingExt(){
    try{ 
      if(AppState.config==null) return;
      for(int i=0;i<this.warningEntryList.count()&&macroExt==null;i++)
      {
        WarningEntry warning=this.warningEntryList.entryAt(i);
        if( (warning.type.equals(WarningEntry.TYPE_ALARM) || warning.type.equals(WarningEntry.TYPE_EVENT)) && 
            warning.field.kind.equals(PpoSelection.KIND_MACRO) && warning.field.macroName.length()>0 && 
            (warning.field.macroName.startsWith(AppState.macroPrefix) || warning.field.macroName.startsWith(AppState.alarmMacroPrefix) || warning.field.macroName.startsWith(AppState.extMacroPrefix)))
        {
          
          
          if(AppState.macroExtCache.containsKey(warning.field.macroName))
          {
            macroExt=(AlarmingMacroExt)AppState.macroExtCache.get(warning.field.macroName);  
          }
          else{
            Object obj=null;
            // saiaTarget and saiaCompatible load the same class; webfactoryTarget and the default
            // each load their own. Catching Throwable also logs class-loading errors, and macroExt
            // then stays null.
            if(AppState.config.saiaTarget) {
              try{
                macroExt=(AlarmingMacroExt)Class.forName("ad").newInstance();
                if(macroExt!=null) macroExt.init(warning.field);
              }catch(Exception e){
                System.out.println("! Exception in FileViewerP.checkIfMacroAlarmingExt() while generating saia myAlarmingMacroExt   "+e.getMessage());
              }catch(Throwable e){
                System.out.println("! Trowable error in FileViewerP.checkIfMacroAlarmingExt() while generating saia myAlarmingMacroExt "+e.getMessage());
              }
            }
            
            else
            if(AppState.config.saiaCompatible) {
              try{
                macroExt=(AlarmingMacroExt)Class.forName("ad").newInstance();
                if(macroExt!=null) macroExt.init(warning.field);
              }catch(Exception e){
                System.out.println("! Exception in FileViewerP.checkIfMacroAlarmingExt() while generating saia myAlarmingMacroExt   "+e.getMessage());
              }catch(Throwable e){
                System.out.println("! Trowable error in FileViewerP.checkIfMacroAlarmingExt() while generating saia myAlarmingMacroExt "+e.getMessage());
              }
            }

            else
            if(AppState.config.webfactoryTarget) {
              try{
                macroExt=(AlarmingMacroExt)Class.forName("AlarmingMacroExtWebfactory").newInstance();
                if(macroExt!=null) macroExt.init(warning.field);
              }catch(Exception e){
                System.out.println("! Exception in FileViewerP.checkIfMacroAlarmingExt() while generating webfactory myAlarmingMacroExt   "+e.getMessage());
              }catch(Throwable e){
                System.out.println("! Trowable error in FileViewerP.checkIfMacroAlarmingExt() while generating webfactory myAlarmingMacroExt "+e.getMessage());
              }
            }
            
            else {
              try{
                macroExt=(AlarmingMacroExt)Class.forName("AlarmingMacroExtStandard").newInstance();
                if(macroExt!=null) macroExt.init(warning.field);
              }catch(Exception e){
                System.out.println("! Exception in FileViewerP.checkIfMacroAlarmingExt() while generating standard myAlarmingMacroExt   "+e.getMessage());
              }catch(Throwable e){
                System.out.println("! Trowable error in FileViewerP.checkIfMacroAlarmingExt() while generating standard myAlarmingMacroExt "+e.getMessage());
              }
            }
            
            AppState.macroExtCache.put(warning.field.macroName,macroExt);
            
          }
          // Ends the loop after the first matching entry, even if no extension could be made.
          i=this.warningEntryList.count();
        }
      }
    }catch(Exception e){
      System.out.println("! Exception in FileViewerP.checkIfMacroAlarmingExt(), "+e.getMessage());
    }
  }//checkIfMacroAlarmingExt

  
  
  
  
  /**
   * A read error of the stream is passed on to the caller; every other exception is caught and
   * printed here.
   */
  public void loadFrom(DataInputStream stream) throws IOException
  {
    try{
      // The base load comes first because it fills warningEntryList, which the extension search
      // reads.
      super.loadFrom(stream);//load base
      
      this.checkIfMacroAlarmingExt();  //see if a macroExt method can be executed to decide about data
      if(this.macroExt!=null)
      {
        this.macroExt.afterLoad();
        this.macroExt.loadSettings();
        this.macroExt.loadState();
        // The start calls are made only when the runtime is already ready.
        if(AppState.runtimeReady)
        {
          this.macroExt.startRuntime();
          this.macroExt.startMonitoring();
          this.macroExt.startUpdates();
        }
      }
      // References are shared, not copied, so later changes to these lists are visible through
      // dataLinks.
      this.dataLinks.warningDefList = warningDefList;
      this.dataLinks.warningEntryList = warningEntryList;
      this.dataLinks.columnModel = columnModel;
      
    }catch(IOException e){throw e;
    }catch(Exception e){System.out.println("! Exception in FileViewerP.loadFrom(), "+e.getMessage());}
  }
  
  
  
  
  /**
   * Mouse coordinates get the offsets added and then the painted origin subtracted. Scroll-bar
   * clicks and clicks on a row both end by selecting topRow + cursorRow, toggling it when a target
   * is bound, and calling runtimeAction with both write flags. The return value is runtimeAction's
   * result, 1 when any definition's condition held.
   */
  public int runtimeMouseDown(int x,int y)
  {
    int result=0;
    super.runtimeMouseDown(x,y);
    int xx=x+this.offsetX;
    int yy=y+this.offsetY;
		if (!this.designMode && !this.inputLocked)
    {
      if(this.rows==null) return result;
      if(this.rows.size()==0) return result;
      xx-=this.originX;
      yy-=this.originY;
      try
      {
        if(this.scrollBar.contains(xx,yy)==true)
        {
          if (this.scrollBar.hitsDownButton(xx,yy))
					{
						this.scrollDownPressed=true;
            if(this.indexField==null && this.listField==null)
            {
              // Without a bound target the down button scrolls the view; for example, with 20 rows
              // and 6 visible, topRow stops at 14.
              if(this.topRow < this.scrollBar.getTotalCount()-this.scrollBar.getVisibleCount()) this.topRow++;
            }
            else
            {
              // With a bound target the cursor moves first and the view scrolls only when the
              // cursor is already on the last visible row.
              if(this.cursorRow < this.scrollBar.getVisibleCount()-1) this.cursorRow++;
              else if(this.topRow < this.scrollBar.getTotalCount()-this.scrollBar.getVisibleCount()) this.topRow++;
            }
					}
					else
					{
						if (this.scrollBar.hitsUpButton(xx,yy))
						{
							this.scrollUpPressed=true;							
              if(this.indexField==null && this.listField==null)
              {
                if(this.topRow > 0) this.topRow--;
              }
              else
              {
                if(this.cursorRow > 0) this.cursorRow--;
                else if(this.topRow > 0) this.topRow--;
              }
						} else
            {
              // click on the track: page up or down
              int totalVisibleRows=this.scrollBar.getVisibleCount();
							// A click on the track pages by the visible count, upward in the top
							// half and downward in the bottom half, clamped to the first or last
							// page.
							if(yy<this.scrollBar.getHeight()/2)
							{
								this.topRow-=totalVisibleRows;
								if(this.topRow<0)
								{
									this.topRow=0;
									this.cursorRow=0;
								}
							} else
							{
								this.topRow+=totalVisibleRows;
								if(this.topRow>=this.scrollBar.getTotalCount()-this.scrollBar.getVisibleCount())
								{
                  this.cursorRow=this.scrollBar.getVisibleCount()-1;
									this.topRow=this.scrollBar.getTotalCount()-this.scrollBar.getVisibleCount();
								}
							}
            }
        }
        }
              else
              {
                // Clicks below the last row of the list are ignored; for example, with rowHeight
                // 15 and yy 47, cursorRow becomes 3.
                if(yy>this.rows.size()*this.rowHeight-1) return result;
                if(yy<0) return result;                
                this.cursorRow=yy/this.rowHeight;
              }
              this.selectedRow=this.cursorRow+this.topRow;
              // An index past the end, possible when topRow is large, resets the view and
              // selection to row 0.
              if(this.selectedRow>=this.rows.size())
              {
                this.selectedRow=0;
                this.cursorRow=0;
                this.topRow=0;
              }
              if(this.indexField!=null || this.listField!=null)
              {
                this.toggleIndex(this.selectedRow);
              }
              
              result=this.runtimeAction(WarningDefs.RUNTIME_SCRIPT_ID,true,true);
              this.scrollBar.setSelectedIndex(this.selectedRow);
              this.scrollBar.setTopIndex(this.topRow);
              if(AppState.runtimeApplet!=null) AppState.runtimeApplet.repaint();
          }catch(Exception e)  {
            System.out.println("Exception in FileViewerP runtimeMouseDown() "+e.getMessage());
          }
    }
    return result;
  }
  
  /**
   * Releases both scroll-button states and repaints so the buttons are drawn unpressed.
   */
  public int runtimeMouseUp(int x,int y)
  {
    super.runtimeMouseUp(x,y);
		if (!this.designMode && !this.inputLocked)
    {
      this.scrollDownPressed=false;
      this.scrollUpPressed=false;
      
      if(AppState.runtimeApplet!=null) AppState.runtimeApplet.repaint();
    }
    return 0;
  }
  
  /**
   * Runs through every warning definition and builds the values to write. TYPE_INDEX binds
   * indexField. TYPE_COLUMN_ITEM binds listField and reads the column number from columnParam.
   * TYPE_ROW_ITEM binds listField. A target is written only if its definition's condition held,
   * the matching flag is set, and the selection, content or single-row case calls for it.
   * selectDeselect controls the index target and changeSelection controls the list target. The
   * result is 1 if any condition held.
   */
  private int runtimeAction(String invokerScriptID, boolean changeSelection,boolean selectDeselect)
  {
     int result=0;
		  super.runtimeMouseDown(0,0);
    int columnNr=0;
    String selectedValS="";
    String selectedIndexS="";
   
    if(!this.designMode && !this.inputLocked)
    {
      if(this.rows==null) return result;
      if(this.rows.size()==0) return result;
		// These bindings are cleared here and again for each definition. After the loop they hold
		// what any definition set, and paint and the mouse handler test them.
		this.indexField=null;
    this.listField=null;
    this.columnNrField=null;
      try{
            String newLastSelection=this.lastSelection;
            PpoSelection boundIndex=null,boundList=null;
             
            for(int i=0;i<this.warningDefList.count();i++)
            {
              selectedValS="";
              // columnNr stays 0 unless a true condition supplies a non-empty number.
              columnNr=0;
              this.indexField=null;
              this.listField=null;
              this.columnNrField=null;
              WarningDefs warningDefs=this.warningDefList.entryAt(i);
              if(warningDefs.type.equals(WarningDefs.TYPE_INDEX))
              {
                if(warningDefs.condition.isTrue())
                {
                  result=1;
                  this.indexField=warningDefs.target;
                }
              } else if(warningDefs.type.equals(WarningDefs.TYPE_COLUMN_ITEM))
              {
                if(warningDefs.condition.isTrue())
                {
                  result=1;
                  this.listField=warningDefs.target;
                  this.columnNrField=warningDefs.columnParam;
                  try{
                    if(this.columnNrField.getValue().length()>0)
                    {
                      columnNr=Integer.parseInt(this.columnNrField.getValue());
                       }
                  }catch(Exception e) {System.out.println("Exception in FileViewer painter in Runtime while converting columnNr index " +e.getMessage());}
                }
                
                if(this.rows!=null) {
                  if(this.rows.size()>0)
                  {
                    try{
                      // Column values of the selected rows are joined with '+'. A row that is out
                      // of range, or has no cell at that column, adds nothing.
                      for(int j=0;j<this.selectedRows.size();j++)
                      {
                        // For example, with selectedRows [1,3], column 2, row 1 = [a,b,c] and row
                        // 3 = [d,e], the result is "c"; row 3 adds nothing and the trailing '+' is
                        // removed. Single-select stops at the first row that has the column.
                        Integer rowI=(Integer)this.selectedRows.elementAt(j);
                        if(rowI!=null){
                          int rowNr=rowI;
                          if(rowNr<rows.size())
                          {
                            Vector rowCells = (Vector)this.rows.elementAt(rowNr);
                            if(columnNr<rowCells.size())
                            {
                              selectedValS+=(String)rowCells.elementAt(columnNr);
                              
                              if(!this.multiSelect)
                              {
                                j=this.selectedRows.size();                                
                              }
                              else selectedValS+="+";
                            }
                          }
                        }
                      }                      
                      if(selectedValS.endsWith("+")) selectedValS=selectedValS.substring(0,selectedValS.length()-1);
                    }catch(Exception e){System.out.println("Exception2 in FileViewerP regenerateSelectedIndexesItemForColStr() "+e.getMessage());}
                  }
                }
              } else if(warningDefs.type.equals(WarningDefs.TYPE_ROW_ITEM))
              {
                if(warningDefs.condition.isTrue())
                {
                  result=1;
                  this.listField=warningDefs.target;
                }
                try{
                  for(int j=0;j<this.selectedRows.size();j++)
                  {
                    Integer rowI=(Integer)this.selectedRows.elementAt(j);
                    if(rowI!=null){
                      int rowNr=rowI;
                      if(rowNr<rows.size())
                      {
                        Vector rowCells = (Vector)this.rows.elementAt(rowNr);
                        // Each selected row's cells are joined with tabs and rows are joined with
                        // '+', so rows [a,b] and [c] give "a\tb+c"; single-select stops after the
                        // first in-range row.
                        for(int k=0;k<rowCells.size();k++)
                        {
                          selectedValS+=(String)rowCells.elementAt(k)+"\t";
                        }
                        if(selectedValS.endsWith("\t")) selectedValS=selectedValS.substring(0,selectedValS.length()-1);
                        
                        if(!this.multiSelect)
                        {
                          j=this.selectedRows.size();
                        }
                        else selectedValS+="+";
                      }
                    }
                  }                  
                  if(selectedValS.endsWith("+")) selectedValS=selectedValS.substring(0,selectedValS.length()-1);
                }catch(Exception e){System.out.println("Exception2 in FileViewerP regenerateSelectedIndexesItemStr() "+e.getMessage());}
              }
              
              this.scrollBar.setSelectedIndex(this.selectedRow);
              this.scrollBar.setTopIndex(this.topRow);
              selectedIndexS=this.selectedIndexesString();
              if(this.indexField!=null) boundIndex=this.indexField;
              if(this.listField!=null) boundList=this.listField;
              
              // Each definition is compared with lastSelection as it was before the loop. A list
              // of exactly one row is written on every call.
              if(selectedIndexS.compareTo(this.lastSelection)!=0||this.contentChanged||this.rows.size()==1)
              {
                if(selectDeselect)
                {
                  if(this.indexField!=null)
                  {
                    {
                      this.indexField.setValue(selectedIndexS);
                      // lastSelection moves to the new value only when a target was actually
                      // written.
                      newLastSelection=selectedIndexS;
                    }
                  }
                }
                
                if(changeSelection)
                {
                if(this.listField!=null)
                {
                  {
                    this.listField.setValue(selectedValS);
                    newLastSelection=selectedIndexS;
                  }
                 } 
                }
                
              }
            }
             // If several definitions bind a target, the last one whose condition held remains
             // bound after the loop.
             this.indexField=boundIndex;
             this.listField=boundList;
             this.lastSelection=newLastSelection;
    }catch(Exception e){System.out.println("Exception in FileViewerP runtimeAction() "+e.getMessage());}
    return result;
		}
    return result;
   }
   
   
  /**
   * Converts U+00A2 to a line break and U+00A7 to a tab, then parses each line. Lines starting
   * with "#!" are skipped. A "#sp;" line replaces the column stops with its comma-separated
   * values, so the last such line wins. Any other line becomes a row of tab-separated cells. For
   * example, "a\tb\n#sp;0,50\nc" gives rows [a,b] and [c], stops "0" and "50", and maxColumns 2.
   */
  private Vector parseRows(String raw)
  {
    this.columnStops=new Vector();
    Vector rows=new Vector();
    this.maxColumns=1;
    raw=raw.replace('\u00A2','\n');
    raw=raw.replace('\u00A7','\t');
    this.contentChanged=!this.lastContent.equals(raw);//content met changes
    this.lastContent=raw;
    // StringTokenizer drops empty lines, and below it drops empty cells, so "a\t\tb" gives two
    // cells and a line of only tabs gives a row with no cells.
    StringTokenizer lineTokenizer = new StringTokenizer(raw,"\n\r\f");
    try{
    while(lineTokenizer.hasMoreTokens()) {
      String content=lineTokenizer.nextToken();
      if(content.startsWith("#!")) continue;
      if(content.startsWith("#sp;"))
      {
        this.columnStops=new Vector();
        StringTokenizer stopTokenizer = new StringTokenizer(content.substring(4),",");
        while(stopTokenizer.hasMoreTokens()) columnStops.addElement(stopTokenizer.nextToken());
      }
      else
      {
        Vector row=new Vector();
        
        StringTokenizer tokenizer = new StringTokenizer(content,"\t");
        while(tokenizer.hasMoreTokens())
        {
          String currToken=tokenizer.nextToken();
          row.addElement(currToken);
        }
        
        rows.addElement(row);
        this.maxColumns=Math.max(this.maxColumns,row.size());
      }
    }
    return rows;
  }catch(Exception e){System.out.println("!!Exception in FileViewerP while parsing String "+raw+"  "+e.getMessage());}
      return rows;
  }//parseRows
         
  /**
   * Re-arms the one-time write that the next paint performs through runtimeAction.
   */
  public int requestFirstPaint()
  {
    this.firstPaintPending=true;
    return 0;
  }
  
}
