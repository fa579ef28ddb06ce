/*
 * Draws a zoomable tiled map in which level l is a 2^l by 2^l grid of 200-pixel tiles, numbered
 * row by row, and keeps a fixed pool of cached tiles in tiles[0..tileCount). Key presses, repeated
 * by the KeyRepeater thread while held, move a crosshair one pixel at a time through handleKey.
 * When the crosshair enters an uncached tile, handleKey evicts the tile farthest on the opposite
 * side if the pool is full and starts a background download; it also scrolls the view. The zoom
 * commands and navigateTo call setView to reset the level, the offsets and the cache count before
 * fetching the new centre tile.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

final class MapCanvas2 extends Canvas implements CommandListener,PublicKeys{

   Command zoomInCommand=new Command("Zoom +",Command.BACK ,1);
   Command zoomOutCommand=new Command("Zoom -",Command.ITEM ,2);  
   map2 app;
   Alert alert;
   /**
    * paint draws no tiles while this is false; loadTile and zoom-in clear it before starting a
    * download.
    */
   boolean ready=false;
   public KeyRepeater keyRepeater;
   /**
    * While this is true, handleKey starts no new tile load.
    */
   boolean loading=false;
   
     /**
      * Read once while the object is built, before the constructor body runs.
      */
     int screenWidth = getWidth();
     int screenHeight = getHeight();
     int tileHeight = 200;
     int tileWidth = 200;
     /**
      * Crosshair position in world pixels at the current level; offsetX and offsetY are the world
      * pixels shown at the screen's top-left corner.
      */
     int centerX = tileWidth/2, centerY = tileHeight/2;
     int offsetX = 0, offsetY = 0;
     int level = 0, maxLevel = 3;
 Tile2[] tiles;
 int tileCount=0;
 int pendingLoads=0;
 /**
  * World size at the current level; setView resets it to the tile size times 2^level, and
  * handleKey keeps the crosshair within it.
  */
 int maxX=tileWidth;
 int maxY=tileHeight;
 String statusText="";
  int maxTiles=4;
  String baseUrl="http://tiles.example/map/";	

	static {
		MultiME.classLoaded("cd");
	}
	
	/**
	 * Sizes the pool to cover the screen plus two extra tiles per axis, and an axis smaller than
	 * one tile counts as 2. Example: a 240x320 screen gives (240/200+2)*(320/200+2) = 3*3 = 9, and
	 * a 176x208 screen gives (208/200+2)*2 = 6.
	 */
	private int computeMaxTiles(){
		
		if (screenWidth < tileWidth)
		   {
		        if(screenHeight < tileHeight)
				 maxTiles = 4;
		        else 
			     { maxTiles=((screenHeight/tileHeight+2)*2);
		          }
		   }
		   else if(screenHeight < tileHeight)
		    {
              maxTiles = (((screenWidth/tileWidth ) + 2 ) * 2 );
		      }
		   		   else 
		      {
			  maxTiles = (((screenWidth/tileWidth ) + 2 ) * ( screenHeight / tileHeight  + 2 ) );
			   } 
			   return maxTiles;
		 	
		}
	
	 MapCanvas2(map2 app){
		 
			this.app=app;
	         addCommand(zoomInCommand);
	         addCommand(zoomOutCommand);
		     setCommandListener(this);
			 
			 maxTiles=computeMaxTiles(); 
			 
			 MultiME.out.println("maxTiles is"+maxTiles);
			 // Each slot gets its own Tile2 up front; eviction later copies fields between slots
			 // instead of replacing objects.
			 tiles=new Tile2[maxTiles];
			
			for(int l=0;l<maxTiles;l++) 
				tiles[l]=new Tile2();
			
	         // Level 0 is a single tile, so the view starts on tile 0 with both offsets at 0 and
	         // the crosshair at (100,100).
	         setView(0,0);
			 
          keyRepeater = new KeyRepeater(this);
    		keyRepeater.start();
	   
	 	 // Fetches tile 0 of level 0 at pixel (0,0) on a separate thread, so the constructor
	 	 // returns without waiting for the network.
	 	 TileDownloader c= new TileDownloader(app, this, baseUrl, false, 0, 0, 0, 0);
		 ConnectWaiter myWaiter=new ConnectWaiter(c, this, 1, app, 3, app.display.getCurrent(), 0, 0, 0); 
		 new Thread(myWaiter).start();
		    
	}
	
public final void paint(Graphics g) 
	{
         // Clears the whole screen first, since the tiles may not cover it.
         g.setColor(0xFFFFFF); g.fillRect(0, 0, screenWidth, screenHeight);
		   
		 drawTiles(g);
		 drawOverlay(g);
       }

    private void drawTiles(Graphics g)
{
	if (!ready)
      {
	   return;
       }

	  // Only the first tileCount slots hold current tiles; each one is placed by subtracting the
	  // view offset from its world position.
	  for (int t = 0; t < tileCount; ++t)
       g.drawImage(tiles[t].images[0], tiles[t].pixelX - offsetX, tiles[t].pixelY - offsetY, Graphics.TOP | Graphics.LEFT);
   }

 private void drawOverlay(Graphics g)
{
    // Shows the level and the tile index under the crosshair, which is -1 past the end of the
    // grid.
    statusText="l: " + level + ",i: " + tileIndexAt(level,centerX,centerY)+"";
   	 g.setColor(0);
     // Draws an 11-pixel cross centred on the crosshair in screen coordinates.
     g.drawLine(centerX - 5 - offsetX, centerY - offsetY, centerX + 5 - offsetX, centerY - offsetY);
	 g.drawLine(centerX - offsetX, centerY - 5 - offsetY, centerX - offsetX, centerY + 5 - offsetY);
     g.drawString(statusText, centerX - offsetX + 10, centerY - offsetY + 10, 0);
    }

	private static int power(int base,int degree) {
	int result=1;
	// Uses repeated multiplication, so a degree of 0 or less returns 1; for example, power(2,3) =
	// 8.
	for(int i=1;i<=degree;i++){ result *=base;}
	return result;}

	private int childIndex(int l,int index,int quadrant){
		int newindex=-1;
		quadrant--;//made zero index
		// Row and column of the parent tile in the 2^l-wide grid. Quadrants 1 to 4 are top-left,
		// top-right, bottom-left and bottom-right, matching quadrantOf.
		int row=index/(power(2,l));
		int column=index%(power(2,l));
		
		// A child row is 2^(l+1) tiles wide, so each parent row spans 2^(l+2) child indexes, and
		// the bottom half adds one more child row. Example: l=1, index 3 and quadrant 4 give 1*8 +
		// 1*2 + 1 + 4 = 15, the bottom-right tile of the 4x4 grid.
		if(quadrant<2){
		    //top half
  			 newindex=( row*(power(2,(l+2)))+(column*2)+(quadrant%2));
			}
		else if(quadrant >=2){
			//bottom half
			 newindex= row*(power(2,(l+2)))+(column*2)+(quadrant%2)+(power(2,(l+2-1))) ;
			}
			
		return newindex;
		
		} 
		
	//converts childindex  to parent index for zooming out
	//parent = (child / 2^(l+1)) * 2^(l-1) + (child % 2^l) / 2
	
	private int toParentIndex(int l,int childindex){
		int parentindex=0;
		
		// tileR ends up holding the parent column (the child column halved) and tileC the parent
		// row (the child row halved). Example: l=2 and child 15 give column 1 and row 1, so the
		// parent is 1 + 1*2 = 3. Only the zoom-out command calls this, and only when l is above 0.
		int tileC=childindex%power(2,l); 
		int tileR=tileC/2;
		tileC=childindex/(power(2,l+1));
		parentindex=tileR+tileC*power(2,l-1);
		
		return parentindex; }

		// Get the index of the tile that is at the given pixel position
		private int  tileIndexAt(int l,int px, int py){

		int tileIndex;
		// Subtracting 1 puts a pixel on a tile's right or bottom edge into that tile: py=200 gives
		// row 0 and py=201 gives row 1. Division truncates toward zero, so pixel 0 also maps to 0.
		int row=(py-1)/tileHeight;
		int column=(px-1)/tileWidth;
		
		tileIndex= (row*power(2,l)+column);
		
		// Example at level 1: (250,150) is row 0, column 1 and index 1, which is below 4 and so is
		// returned; an index of 4^l or more gives -1.
		if( tileIndex<power(2,2*(l)) )
		 return tileIndex;
		else
		 return -1;	// element does not exist
	}	

	// Find the quadrant that the center of the view is in. 
     private int quadrantOf(int l, int index){
		// Splits the tile into four 100x100 quarters and tests the crosshair against each in turn.
		// The bounds are inclusive, so a crosshair on a dividing line gets the lower-numbered
		// quarter, and -1 means the crosshair lies outside the tile.
		int tilexAtindex=pixelX(l, index);
	    int tileyAtindex=pixelY(l,index);
        int quadX=tileWidth/2;
	    int quadY=tileHeight/2;
		 
		if(   (centerX>=tilexAtindex) && (centerY>=tileyAtindex) &&  (tilexAtindex+quadX>=centerX ) && (tileyAtindex+quadY>=centerY)  )  
		  return 1;
	    else if(   (centerX>=tilexAtindex+quadX) && (centerY>=tileyAtindex) &&  (centerX<=tilexAtindex+quadX+quadX )  && (centerY<=tileyAtindex+quadY)  )
 		  return 2;
		else if(  (centerX>=tilexAtindex) && (centerY>=tileyAtindex+quadY) &&  (centerX<=tilexAtindex+quadX ) && (centerY<=tileyAtindex+quadY+quadY) )
		   return 3;
		else if(   (centerX>=tilexAtindex+quadX) && (centerY>=tileyAtindex+quadY) &&  (centerX<=tilexAtindex+quadX+quadX ) && (centerY<=tileyAtindex+quadY+quadY)  )
		  return 4;
		else 
		  return -1;
	}
     
	 private boolean isLoaded(int l, int index){
		
		// Linear search of the live slots; a tile matches only when both its index and its level
		// match.
		for(int m=0;m<tileCount;m++)
	 	       { 
		          if(  (tiles[m].index==index) && (tiles[m].level==l)   )
			        return true;
					}
	        return false;
	}

   	private void setView(int L,int centerTile)
	{
		// Example: L=2 and centerTile 6 give scale 4, row 1 and column 2, which yields offsets
		// (400,200), crosshair (500,300) and a world size of 800x800.
		int scale=power(2,L);		
		maxX=tileWidth*scale;
		maxY=tileHeight*scale;
		int tileY=centerTile/scale;     
        offsetX = tileWidth*(centerTile-(tileY*scale));
        offsetY = tileHeight*tileY;
	    centerX=offsetX+tileWidth/2;
	    centerY=offsetY+tileHeight/2;	
		level=L;
		// Zeroing the count frees every slot, so tiles from the previous level are neither drawn
		// nor found by isLoaded.
		tileCount=0;
		pendingLoads=0;
        }
     
    private int pixelX(int level,int index){
    	// Column times tile width, while pixelY uses the row; level 2, index 6 sits at (400,200).
    	return ((index%(power(2,level)))*tileWidth);
      }

	  private int pixelY(int level,int index){
	    return ((index/(power(2,level)))*tileHeight);
      }	
	
	
	  private void loadTile(int l,int index)
	{ 
        int pixelx=pixelX(l,index);  
		int pixely=pixelY(l,index);  
	    // Clears ready so paint draws no tiles for now, and sets loading so handleKey starts no
	    // second load.
	    pendingLoads=0;
		ready=false;
		loading=true;
		
		TileDownloader c= new TileDownloader(app, this, baseUrl, false, index, l, pixelx, pixely);
		ConnectWaiter myWaiter=new ConnectWaiter(c, this, 1, app, 3, app.display.getCurrent(), 0, 0, 0); 
		new Thread(myWaiter).start(); }

          /**
           * Returns the slot with the smallest pixelX. Ties keep the earliest slot, and an empty
           * pool returns 0.
           */
          private int findLeftMostTile(){
		  int leftMostIndex=0;
		  int indexX=maxX;
		 
		 for(int k=0;k<tileCount;k++)
		    {
			 if((tiles[k].pixelX)<indexX)
	 	       { indexX=tiles[k].pixelX;
				 leftMostIndex=k; }
			
			}
		 return leftMostIndex;}
		 
		 /**
		  * Mirror of findLeftMostTile for the largest pixelX; because it starts from 0, a pool
		  * whose tiles all sit at x=0 returns slot 0.
		  */
		 private int findRightMostTile(){
		  int rightMostIndex=0;
		  int indexX=0;
		
		 for(int k=0;k<tileCount;k++)
		    {
			 if((tiles[k].pixelX)>indexX)
	 	       { indexX=tiles[k].pixelX;
				 rightMostIndex=k; }
			
			}
		 return rightMostIndex;}
		 
		/**
		 * The vertical counterparts: this one picks the largest pixelY and findTopMostTile the
		 * smallest, with the same tie and empty-pool rules.
		 */
		private int findBottomMostTile(){
		  int bottomMostIndex=0;
		  int indexY=0;
		
		 for(int k=0;k<tileCount;k++)
		    {if((tiles[k].pixelY)>indexY)
	 	       { indexY=tiles[k].pixelY;
				 bottomMostIndex=k; }
			}
		  return bottomMostIndex;}
		  
		  
        private int findTopMostTile(){
		int topMostIndex=0;
		int indexY=maxY;
		 
		 for(int k=0;k<tileCount;k++)
		    { if((tiles[k].pixelY)<indexY)
	 	       { indexY=tiles[k].pixelY;
				 topMostIndex=k; }}
		  return topMostIndex;}

	final void handleKey(int keyCode)
	 {
	   try {

           // Right moves the crosshair one pixel while it is left of the world's right edge, then
           // loads the tile it has entered if that tile is not cached.
           if((keyCode==KEY_NUM6)||(getGameAction(keyCode)== RIGHT) ){
		        if ( centerX <  maxX) 
		          {   centerX++;
						  
		 int index=tileIndexAt(level,centerX,centerY);
						
		 if((index!= -1) && !isLoaded(level,index))   
		   { // not loaded so loading
			    MultiME.out.println("not loaded so loading"); 
				 if(loading==false)
		          { keyRepeater.clearKey(keyCode);
    		         loading=true;
					 
			      // A free slot remains, so the tile loads without eviction.
			      if(tileCount< maxTiles){ 
							MultiME.out.println("inside loading");
							loadTile(level,index);
						
			                }
			       else if(tileCount == maxTiles){ 
					        // With the pool full, the left-most tile is farthest from the
					        // direction of travel. It is removed by shifting every later slot down
					        // one place, copying only fields, so each slot keeps its own Tile2.
					        int tileID=findLeftMostTile();
			               MultiME.out.println( "replace Right:"+tileID );
							
							for(int p1=tileID;p1<(tileCount-1);p1++)
							
								{tiles[p1].images[0] = tiles[p1+1].images[0];
								 tiles[p1].pixelX= tiles[p1+1].pixelX;
								 tiles[p1].pixelY= tiles[p1+1].pixelY;
								 tiles[p1].level= tiles[p1+1].level;
								 tiles[p1].index= tiles[p1+1].index;														
								}
									 // After the shift the pool holds one fewer live tile, which
									 // leaves room for the load.
									 tileCount--;    
								loadTile(level,index);
			                   }					
		          }
		  }
		          }
							
		// Scrolls the view one pixel right once the crosshair comes within 5 pixels of the
		// screen's right edge.
		if((centerX - offsetX) >= (screenWidth - 5))
			   {
			  if (centerX < maxX)
			   {
			    offsetX ++;
			    } 
				}	
			}
			 
   else if((keyCode==KEY_NUM4)||(getGameAction(keyCode)== LEFT) )
	 	       {
                   // Left mirrors Right but evicts the right-most tile when the pool is full.
                   if (centerX > 0)
		          { centerX--;
		            int index=tileIndexAt(level,centerX,centerY);
			      if((index!= -1) && !isLoaded(level,index))   
			              { MultiME.out.println("load an image"); 
							if(loading==false)
		                       { keyRepeater.clearKey(keyCode);
    		                        loading=true;
							
			                    if(tileCount< maxTiles){ 
									MultiME.out.println("inside loading");
									loadTile(level,index);
			                        }
		  	                   else { 					
								  int  tileID=findRightMostTile();
						       	 	MultiME.out.println( "replace Left:"+tileID );
							
									for(int p1=tileID;p1<(tileCount-1);p1++)
						                   {
										     tiles[p1].images[0] = tiles[p1+1].images[0];
										     tiles[p1].pixelX= tiles[p1+1].pixelX;
										     tiles[p1].pixelY= tiles[p1+1].pixelY;
										     tiles[p1].level= tiles[p1+1].level;
										     tiles[p1].index= tiles[p1+1].index;  
					
														
										 }
										tileCount--;    
			                            loadTile(level,index);  
									   }					   
							    }
					}
				}
				
		// Scrolls left only once the crosshair reaches the screen's left edge, so leftward
		// movement has no 5-pixel margin.
		if((centerX == offsetX) && (centerX > 0 ) ){	
	                                           offsetX--;
				}
			
			}
			 
 else  if((keyCode==KEY_NUM2)||(getGameAction(keyCode)== UP) )
		  {
          // Up evicts the bottom-most tile, and Down below evicts the top-most.
          if ( centerY > 0) 
		    { centerY--;
			 int index=tileIndexAt(level,centerX,centerY);
			 if((index!= -1) && !isLoaded(level,index))   
		         { MultiME.out.println("load an image"); 
						if(loading==false)
		                { keyRepeater.clearKey(keyCode);
				           loading=true;
		              if(tileCount < maxTiles){ 
						MultiME.out.println("inside loading");
						loadTile(level,index);
			            }
			           else{ 
			             int tileID=findBottomMostTile();
			             MultiME.out.println( "replace Up:"+tileID );
									for(int p1=tileID;p1<(tileCount-1);p1++)
						                   { tiles[p1].images[0] = tiles[p1+1].images[0];
										     tiles[p1].pixelX= tiles[p1+1].pixelX;
										     tiles[p1].pixelY= tiles[p1+1].pixelY;
										     tiles[p1].level= tiles[p1+1].level;
										     tiles[p1].index= tiles[p1+1].index;   
									      }
							        	tileCount--;    
						             loadTile(level,index);  
						            }
						}
					}	 
				}
					  // Uses the same edge rule as Left, applied vertically.
					  if((centerY == offsetY) && (centerY > 0 ) ){	
								  offsetY--;
								}
  					   }
 
 else if((keyCode==KEY_NUM8)||(getGameAction(keyCode)== DOWN) )
	 {
          if ( centerY <  maxY)  {
		      centerY++;
			 int index=tileIndexAt(level,centerX,centerY);
			 if((index!= -1) && !isLoaded(level,index))   
		      { 
                        MultiME.out.println("load an image");
						if(loading==false)
						     { keyRepeater.clearKey(keyCode);
							       loading=true;
							       
								if(tileCount< maxTiles){ 
									MultiME.out.println("inside loading");
									loadTile(level,index);
			                        }
			                    else {
							  int tileID=findTopMostTile();
			            	      MultiME.out.println( "replace Down:"+tileID );
							
									for(int p1=tileID;p1<(tileCount-1);p1++)
						                   { tiles[p1].images[0] = tiles[p1+1].images[0];
										     tiles[p1].pixelX= tiles[p1+1].pixelX;
										     tiles[p1].pixelY= tiles[p1+1].pixelY;
										     tiles[p1].level= tiles[p1+1].level;
										     tiles[p1].index= tiles[p1+1].index;  
											
														
										   }
										tileCount--;    
			                           loadTile(level,index);  
									 }
							 
									
							 }
					  }
					  // Uses the same 5-pixel margin as Right, measured against the screen height.
					  if((centerY - offsetY) >= (screenHeight - 5))
			          {if (centerY < maxY)
			           offsetY ++;
				     }
				}
		  }
		  
 				// Repaints after every key, whether or not anything moved.
 				repaint();
  		}
	
	 catch ( Exception e) { MultiME.out.println("keyevent exception "+e); }
		}  
       
   public void keyPressed(int keyCode) {MultiME.globalKeyPressed(this, keyCode);}
   public void keyReleased(int keyCode) {MultiME.globalKeyReleased(this, keyCode);}
   public final void commandAction(Command command, Displayable displayable)
   		{
   		 if (MultiME.previewCommandAction(this, command, displayable)) return; 
         int index=-1;
		 
		 // Zoom in finds the quarter of the current tile that holds the crosshair and moves to the
		 // matching child tile one level down. Example: at level 0 with the crosshair at (150,50),
		 // quadrant 2 gives child 1, and setView(1,1) sets the offsets to (200,0).
		 if(command==zoomInCommand) 
	         {		
                index=tileIndexAt(level,centerX,centerY);
				int quadrant=quadrantOf(level,index);
				// quadrantOf returns -1 when the crosshair is outside the tile, for example when
				// tileIndexAt returned -1.
				if(quadrant < 1)  
				  { MultiME.out.println("not in a valid place");
				    return;
				  }
				else if(childIndex(level,index,quadrant) < 0) 
				            return;
				else
		   {
		      index=childIndex(level,index,quadrant);
		       if(level<maxLevel){
				             level=level+1;
				             setView(level,index);//setting the level and new center tile for level
				             MultiME.out.println("zoomin in to "+level+" index:"+index);
				             ready=false;
			                 // After setView the offsets equal the child tile's world origin, so
			                 // they serve as its pixel position for the download.
			                 TileDownloader c= new TileDownloader(app, this, baseUrl, false, index, level, offsetX, offsetY);
				             ConnectWaiter myWaiter=new ConnectWaiter(c, this, 1, app, 3, app.display.getCurrent(), 0, 0, 0); 
					         new Thread(myWaiter).start();
				            }
			      else {   MultiME.out.println( "reached the currently available highest level of zooming" );
				           // At maxLevel an info alert is shown for 3 seconds and its sound is
				           // played instead of zooming.
				           alert = new Alert("ZoomIn","Sorry,you have reached the currently available highest level of zooming",null,AlertType.INFO);
				           alert.setTimeout(3000);
				           app.display.setCurrent(alert);
					       alert.getType().playSound(app.display.realDisplay);}
				    } }				
                else if(command==zoomOutCommand)  
			        {
				     if(  (level >0 )   )  
				       { int parent= toParentIndex(level,tileIndexAt(level,centerX,centerY));	
				         level=level-1;
				         setView(level,parent);
					 	 
						 TileDownloader c= new TileDownloader(app, this, baseUrl, false, parent, level, offsetX, offsetY);
					     ConnectWaiter myWaiter=new ConnectWaiter(c, this, 1, app, 3, app.display.getCurrent(), 0, 0, 0); 
					     new Thread(myWaiter).start();
				     }
				        else {//cantzoomout						
					     MultiME.out.println("U r at level:"+level);
					          alert = new Alert("ZoomOut","U r at the lowest level",null,AlertType.INFO);
				              alert.setTimeout(3000);
				              app.display.setCurrent(alert);
					     alert.getType().playSound(app.display.realDisplay);
				            } 
					
				  }   
				  
       }

public final void navigateTo(String url){
		 
		 
		 // Expects one leading character, which is skipped, then the level, the letter i and the
		 // index; for example, "x2i6" gives level 2 and index 6, while "Z" means nothing was
		 // found. A missing i or non-digit characters make Integer.parseInt throw
		 // NumberFormatException, which this method does not catch.
		 if(!(url.equals("Z")))
		    {
             String lev="";
             String index1="";
   		  	 int i=1;
		     for(i=1;i<url.length();i++){ 
			                           if(url.charAt(i)=='i')
			                            break;
			                           else  
				                       {lev=lev+url.charAt(i); } 
				                                   }
			 int level=Integer.parseInt(lev);
			 MultiME.out.println("level is"+level);
			 for(int j=i+1;j<url.length();j++) 
			                   {index1=index1+url.charAt(j);}
  
             int index=Integer.parseInt(index1);
			 MultiME.out.println("index is"+index);
			 setView(level,index);
             TileDownloader c= new TileDownloader(app, this, baseUrl, false, index, level, offsetX, offsetY);
			 ConnectWaiter myWaiter=new ConnectWaiter(c, this, 1, app, 3, app.display.getCurrent(), 0, 0, 0); 
			 new Thread(myWaiter).start();
		     }
			else  
	        {
	         MultiME.out.println("Not found");
		     // Puts this canvas back on the display.
		     app.display.setCurrent(this);
		     }

	    }

	public static void staticClinitSuperClone() {MultiME.classLoaded("cd");}

	/**
	 * Records the key for auto-repeat before handling the first step, so the repeater continues
	 * the same action.
	 */
	public void __keyPressed(int keyCode) {keyRepeater.setKey(keyCode);    
         handleKey(keyCode);
}
public void keyRepeated(int keyCode) {MultiME.globalKeyRepeated(this, keyCode);}
/**
 * This handler does nothing; repetition comes from KeyRepeater.
 */
public void __keyRepeated(int keyCode) {}
public void __keyReleased(int keyCode) {
    // clearKey only clears the key if it is the one being held.
    keyRepeater.clearKey(keyCode);}

public static void staticSuperCleaningRoutine() {}

	// Repeats the action of the held key until it is released
	static final class KeyRepeater extends Thread
    	    {
    		/**
    		 * Ends both loops in run once it is true.
    		 */
    		boolean stopped = false;
    		private int key = 0;
    		private final MapCanvas2 canvas;

    		static {
    			MultiME.classLoaded("cc");
    		}

    		KeyRepeater(MapCanvas2 canvas)
    		{
    			this.canvas = canvas;
    			stopped = false;
    		}

    		/**
    		 * setKey and clearKey both lock this object, the same lock run holds while it sleeps.
    		 */
    		public final  synchronized void setKey(int keyCode)
    		{
    	    	key = keyCode;
    		    }
    	     public final synchronized void clearKey(int keyCode)
    			{
    	    	 // Releasing a key other than the held one leaves the held key repeating.
    	    	 if  (  keyCode == key )
    		      key = 0;
    			}
    		public final void run()
            {while ( !stopped )
                {while (key == 0 && !stopped)
                     Thread.yield();
    			  // Pauses about 10 ms between steps while holding the lock, so setKey and
    			  // clearKey can wait up to that long.
    			  synchronized (this) {try{sleep(10);}catch (InterruptedException e){}}
				     // Rechecks the key, since a release during the pause sets it back to 0.
				     if(key!=0)
                canvas.handleKey(key);
                }
            }

    		public static void staticClinitSuperClone() {MultiME.classLoaded("cc");}

    		public static void staticSuperCleaningRoutine() {}
    	    }
}
