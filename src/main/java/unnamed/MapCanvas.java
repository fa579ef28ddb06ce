/*
 * Shows a scrollable, zoomable map image fetched over HTTP and converts screen positions to
 * latitude and longitude with fixed-point Mercator math. getLogin and getImage download an image
 * and read the cornerX and cornerY headers, which place the image in the world pixel grid at the
 * current zoomLevel. paint, the Mercator helpers and groundResolution turn the screen centre into
 * degrees and a scale bar. A place search sends form text to a geocoding service, collects each
 * Result through the DocHandler callbacks, and stores it in the "ResultSet" record store for later
 * selection. Menu and key actions start background threads that refetch the map, while ScrollTask
 * moves the view on a timer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import multime.MultiME;
import multime.io.FakeConnector;
import multime.misc.PublicKeys;

import net.jscience.math.MathFP;

class MapCanvas extends Canvas implements CommandListener,Runnable,DocHandler,PublicKeys
{
 /**
  * Equals 2^24; lonToX maps longitude 0 to this value and longitude 180 to 2^25, so at zoomLevel 0
  * the world is 2^25 pixels wide.
  */
 int offset=4194304*4; // half of pixel world circumference
 /**
  * 5340354 is about 2^25 / (2 * pi), so radius times pi gives offset and one full turn covers 2^25
  * pixels.
  */
 int radius=5340354; // radius of pixel world
 long earthRadius=MathFP.toFP(6378137);// earth radius in meters
 /**
  * Roughly 40,075,017 metres; groundResolution scales this by the cosine of latitude.
  */
 long earthCircumference=MathFP.mul(MathFP.mul(MathFP.toFP(2),MathFP.PI),earthRadius);
  mEarth midlet;

  Form frmFind=new Form("Enter:");
  List lstFind=new List("Select:",List.IMPLICIT);
  List lstScale=new List("Select Scale:",List.IMPLICIT);
  String Longitude;
  String Latitude;
  String Address;
  String City;
  String State;
  String Zip;
  String Country;
  boolean flagResult=false;
  boolean flagLatitude=false;
  boolean flagLongitude=false;
  boolean flagAddress=false;
  boolean flagCity=false;
  boolean flagState=false;
  boolean flagZip=false;
  boolean flagCountry=false;


  TextField tfCity=new TextField("City:","rome",100, TextField.ANY);
  TextField tfCountry=new TextField("Country:","",100, TextField.ANY);
  TextField tfState=new TextField("State:","",100, TextField.ANY);
 
  Command cmdScale=new Command("Scale",Command.SCREEN,1);
  Command cmdFind=new Command("Find",Command.SCREEN,1);
 
  Command cmdFindOk=new Command("Ok",Command.SCREEN,1);
  Command cmdFindBack=new Command("Back",Command.BACK,1);
  Command cmdScaleBack=new Command("Back",Command.BACK,1);
  Command cmdlstFindBack=new Command("toFind",Command.SCREEN,1);
  
  Command cmdMap=new Command("Map",Command.SCREEN,1);
  Command cmdSat=new Command("Sat",Command.SCREEN,1);
  Command cmdZoomIn=new Command(" + ",Command.SCREEN,1);
  Command cmdZoomOut=new Command(" - ",Command.SCREEN,1);
  
  
  Command exit=new Command("Exit",Command.EXIT,1);

  /**
   * Last downloaded tile; paint draws nothing under the crosshair while it is null.
   */
  Image mapImage=null;

  /**
   * Scroll offset of the screen into mapImage; paint draws the image at (-clipx, -clipy), so
   * ScrollTask only has to change these.
   */
  int clipx=0;
  int clipy=0;
  int width=getWidth();
  int height=getHeight();
  /**
   * Requested tile size in pixels; the constructor caps both values at 256.
   */
  int mapWidth=getWidth();
  int mapHeight=getHeight();
  
  /**
   * Level 0 is the most detailed (2^25-pixel world) and each step up halves the pixel world;
   * zoomIn stops at 0 and zoomOut at 16.
   */
  int zoomLevel=12;
  
  /**
   * World pixel position of the image's top-left corner at the current zoomLevel, taken from the
   * response headers.
   */
  int cornerX;
  int cornerY;

  /**
   * Map type sent in fetchMap and zoom requests: "r" for road map, "a" for satellite.
   */
  String type="r";
  
  Timer timer;
  ScrollTask timerTask;
  
  /**
   * Written by the key handlers and read every 50 ms by ScrollTask on the timer thread.
   */
  int action;
  int keyHeld;

  /**
   * Static, so every instance shares one open store; each open is expected to be matched by
   * closeRecStore.
   */
  static RecordStore recordStore;

  static {
    MultiME.classLoaded("MapCanvas");
    recordStore = null;
  }
  
/**
 * Failures are swallowed and leave recordStore unchanged.
 */
public static void openRecStore(String name){
try
{
recordStore = MultiME.openRecordStore(name, true,"MapCanvas");
}catch (Exception e) {} 
}

public static void closeRecStore(){
try
{
recordStore.closeRecordStore();
}
catch (Exception e) {} 
}
 static void deleteRecStore(String name){
try
{
  MultiME.deleteRecordStore(name,"MapCanvas");
}
catch (Exception e) {} 
}

/**
 * Packs the seven fields as consecutive UTF strings in one new record; a null becomes "", which
 * keeps the field count fixed for getResult. recordStore must already be open.
 */
public static void writeResult(
                               String asLat,
                               String asLon,
                               String asAddress,
                               String asCity,
                               String asState,
                               String asZip,
                               String asCountry)
                               {
                                try
                                {
                                 ByteArrayOutputStream bout=new ByteArrayOutputStream();
                                 DataOutputStream dout=new DataOutputStream(bout);
                                 dout.writeUTF(asLat == null ? "" : asLat);
                                 dout.writeUTF(asLon == null ? "" : asLon);
                                 dout.writeUTF(asAddress == null ? "" : asAddress);
                                 dout.writeUTF(asCity == null ? "" : asCity);
                                 dout.writeUTF(asState == null ? "" : asState);
                                 dout.writeUTF(asZip == null ? "" : asZip);
                                 dout.writeUTF(asCountry == null ? "" : asCountry);
                                 dout.flush();
                                 byte info[]=bout.toByteArray();
                                 recordStore.addRecord(info, 0, info.length);
                                 bout.reset();
                                 bout.close();
                                 dout.close();
                                }catch (Exception e) {}
                                }
/**
 * Reads only latitude and longitude, the first two UTF strings, into the instance fields; on an
 * empty store or any error they keep their previous values.
 */
public void getResult(int recordId)
{
 openRecStore("ResultSet");
 try
 {
  // The buffer is sized to the record when the store has any records, and is empty otherwise.
  byte[] info=new byte[recordStore.getNumRecords()>0 ? recordStore.getRecordSize(recordId) : 0];
  ByteArrayInputStream bin=new ByteArrayInputStream(info);
  DataInputStream din=new DataInputStream(bin);
  if (recordStore.getNumRecords()>0)
  {
   recordStore.getRecord(recordId, info, 0);
   Latitude=din.readUTF();
   Longitude=din.readUTF();
   // The other five fields are read and discarded, in the order writeResult wrote them.
   din.readUTF();
   din.readUTF();
   din.readUTF();
   din.readUTF();
   din.readUTF();
  }
  bin.reset();
  bin.close();
  din.close();
  closeRecStore();
 } catch (Exception e) {closeRecStore();} 
 }

  // meters per pixel at the given latitude and zoom level
int groundResolution(long latitude, int zoom){
// Computes cos(lat) * circumference / 2^(25 - zoom). At latitude 0 and zoom 12 this is 40,075,017
// / 8192, about 4892 m per pixel.
return ((int) MathFP.toLong(MathFP.div(MathFP.mul(MathFP.cos(degToRad(latitude)),earthCircumference),MathFP.mul(MathFP.toFP(256),MathFP.toFP((1<<(17-zoom)))))));
}

  public MapCanvas(mEarth midlet)
  {
  this.midlet=midlet;
  
  keyHeld=0;
   // A screen larger than 256 pixels asks for a 256-pixel tile and shows a white border around it.
   if (mapWidth > 256) mapWidth = 256;
   if (mapHeight > 256) mapHeight = 256;
   // Centres the tile on screen. With width 320 and mapWidth 256, clipx is -32, so the image is
   // drawn 32 pixels from the left.
   clipx=mapWidth/2-width/2;
   clipy=mapHeight/2-height/2;
   addCommand(cmdSat);
   addCommand(cmdZoomIn);
   addCommand(cmdZoomOut);
   addCommand(exit);
   addCommand(cmdFind);
   addCommand(cmdlstFindBack);
   addCommand(cmdScale);
   setCommandListener(this);
   lstScale.addCommand(cmdScaleBack);
    frmFind.addCommand(cmdFindOk);
    frmFind.addCommand(cmdFindBack);
    frmFind.setCommandListener(this);
    frmFind.append(tfCountry);
    frmFind.append(tfState);
    frmFind.append(tfCity);  
    lstFind.addCommand(cmdFindBack);
    lstFind.setCommandListener(this);
    lstScale.setCommandListener(this);
    timer=new Timer();
    timerTask=new ScrollTask(this);
    // ScrollTask runs every 50 ms, so a held direction key scrolls 20 pixels per second.
    timer.schedule(timerTask,0,50);
  }
  /**
   * Performs the login request. On "true" it stores the session cookie and the first map image and
   * shows the canvas; on "false" it shows a registration message. Any exception replaces the
   * loading text with "Login failed.".
   */
  void getLogin(String addr)
 {
  try {
  HttpConnection c=null;
  InputStream is=null;
  try{
  c=(HttpConnection) FakeConnector.open(addr);
  c.setRequestMethod(HttpConnection.GET);
  c.getResponseCode();
  String login=c.getHeaderField("login");
  // When the header is neither "true" nor "false", neither branch runs and the display is left
  // unchanged.
  if (login.equals("true")) {
  String s1=c.getHeaderField("s1");
  String s2=c.getHeaderField("s2");
  String s3=c.getHeaderField("s3");
  String s4=c.getHeaderField("s4");
  cornerX=Integer.parseInt(c.getHeaderField("cornerX"));
  cornerY=Integer.parseInt(c.getHeaderField("cornerY"));
  // The session id arrives split across four headers and is joined in order; fetchMap and the zoom
  // methods send it back as jsessionid.
  midlet.cookie=s1+s2+s3+s4;
  is=c.openInputStream();
  Image im=null;
  ByteArrayOutputStream bts=new ByteArrayOutputStream();
  int ch;
  // The body is read byte by byte until end of stream, because its length is not known in advance.
  while ((ch=is.read())!=-1)
        {
         bts.write(ch);
        }
        byte[] ba=bts.toByteArray();
        bts.close();
         im=Image.createImage(ba,0,ba.length);
         midlet.mapcanvas.mapImage=im;
        midlet.display.setCurrent(midlet.mapcanvas);
  }
  if (login.equals("false")) {
  midlet.load.delete(0);
  midlet.load.append("Your account ID:\n\n"+midlet.imei+"\n\n is not registred!\n\n For registration:\n\n http://maps.example");
  midlet.load.addCommand(midlet.cmdExit);
  midlet.display.setCurrent(midlet.load);
  }
  }
  catch (Exception e)
  {
  midlet.load.delete(0);
  midlet.load.append("Login failed.");
  midlet.load.addCommand(midlet.cmdExit);
  }
 finally
  {
   if (is!=null) {is.close(); is=null;}
   if (c!=null) {c.close(); c=null;}
  }
  } catch (Throwable t) {
   // Rethrows checked exceptions from close() without declaring them.
   throw sneakyThrow(t);
  }
 }
/**
 * Downloads and decodes one map image and returns it. cornerX and cornerY are updated only when
 * decoding produced an image with positive width. Any exception propagates to the caller, and the
 * current map is left untouched.
 */
Image getImage(String addr) {
  try {
  HttpConnection c=null;
  InputStream is=null;
  Image im=null;
  try{
  c=(HttpConnection) FakeConnector.open(addr);
  c.setRequestMethod(HttpConnection.GET);
  c.getResponseCode();
  is=c.openDataInputStream();
  int ch;
  ByteArrayOutputStream bts=new ByteArrayOutputStream();
  while ((ch=is.read())!=-1)
        {
         bts.write(ch);
        }
        byte[] ba=bts.toByteArray();
        bts.close();
         im=Image.createImage(ba,0,ba.length);
    }
 finally
  {
   try {
   if (im!=null && im.getWidth()>0)
           {
            cornerX=Integer.parseInt(c.getHeaderField("cornerX"));
            cornerY=Integer.parseInt(c.getHeaderField("cornerY"));
           }  
   } finally {
   if (is!=null) {is.close(); is=null;}
   if (c!=null) {c.close(); c=null;}
   }
  }
  // Returns a mutable copy of the same size, with the downloaded image drawn at the origin.
  Image copy = Image.createImage(im.getWidth(), 
                                       im.getHeight());
  copy.getGraphics().drawImage
    (im, 0, 0, 
     Graphics.LEFT | 
     Graphics.TOP);
  return copy;
  } catch (Throwable t) {
   throw sneakyThrow(t);
  }
    }
  /**
   * Draws the map, a crosshair at the screen centre, the centre coordinates in degrees, minutes
   * and seconds on the bottom 14-pixel strip, and a 40-pixel scale bar.
   */
  protected void paint(Graphics g)
  {
   g.setColor(255,255,255);
   g.fillRect(0,0,width,height);
   // The clip keeps the map image from drawing outside the screen area.
   g.setClip(0,0,width,height);
   g.setColor(0,0,0);
   if (mapImage!=null) g.drawImage(mapImage,0-clipx,0-clipy,Graphics.TOP|Graphics.LEFT);
   //draw center lines
   g.drawLine(width/2,height/2-5,width/2,height/2+5);
   g.drawLine(width/2-5,height/2,width/2+5,height/2);
   g.setColor(255,255,255);
   g.fillRect(0,height-14,width,14);
   g.setColor(0,0,0);
   
      // Screen centre in current-zoom pixels is clipx + width/2 + cornerX; multiplying by
      // 2^zoomLevel returns it to the level-0 grid that xToLon and yToLat expect.
      long lon=xToLon(MathFP.toFP((clipx+width/2+cornerX)*(1<<zoomLevel)));
   long lat=yToLat(MathFP.toFP((clipy+height/2+cornerY)*(1<<zoomLevel)));
   // Brings the longitude back into the range -180 to 180 when the pixel position lies past either
   // edge of the world.
   if (lon > MathFP.toFP(180)) lon -= MathFP.toFP(360);
   if (lon < MathFP.toFP(-180)) lon += MathFP.toFP(360);

   long sixty=MathFP.toFP(60);
   // Truncates toward zero; for 12.4964 this gives 12 degrees, 29.784 minutes so 29, and 0.784 *
   // 60 = 47 seconds, shown as 12°29'47".
   long degrees=integerPart(lon); 
   long minutes=MathFP.mul((lon-degrees),sixty);
   long wholeMinutes=integerPart(MathFP.mul((lon-degrees),sixty)); 
   long seconds=integerPart(MathFP.mul((minutes-wholeMinutes),sixty));
   String slon=Integer.toString((int) MathFP.toLong(MathFP.abs(degrees)))+'\u00b0'+Integer.toString((int) MathFP.toLong(MathFP.abs(wholeMinutes)))+"'"+Integer.toString((int) MathFP.toLong(MathFP.abs(seconds)))+'"';
   degrees=integerPart(lat); 
   minutes=MathFP.mul((lat-degrees),sixty);
   wholeMinutes=integerPart(MathFP.mul((lat-degrees),sixty)); 
   seconds=integerPart(MathFP.mul((minutes-wholeMinutes),sixty));
   String slat=Integer.toString((int) MathFP.toLong(MathFP.abs(degrees)))+'\u00b0'+Integer.toString((int) MathFP.toLong(MathFP.abs(wholeMinutes)))+"'"+Integer.toString((int) MathFP.toLong(MathFP.abs(seconds)))+'"';
   g.setColor(255,255,255);
   g.fillRect(0,height-14,width,14);
   g.setColor(0,0,0);
   // Signs are dropped with abs above, so these four exclusive cases add the hemisphere letters
   // instead.
   if (lon>=MathFP.toFP(0) & lat>=MathFP.toFP(0)) g.drawString(slon+"E"+" "+slat+"N",1,height-14,Graphics.TOP|Graphics.LEFT);
   if (lon<MathFP.toFP(0) & lat>=MathFP.toFP(0))  g.drawString(slon+"W"+" "+slat+"N",1,height-14,Graphics.TOP|Graphics.LEFT);
   if (lon>=MathFP.toFP(0) & lat<MathFP.toFP(0))  g.drawString(slon+"E"+" "+slat+"S",1,height-14,Graphics.TOP|Graphics.LEFT);
   if (lon<MathFP.toFP(0) & lat<MathFP.toFP(0))   g.drawString(slon+"W"+" "+slat+"S",1,height-14,Graphics.TOP|Graphics.LEFT);
   // draw scale bar
    int metres=40*groundResolution(
                               yToLat(MathFP.toFP((clipy+height-20+cornerY)*(1<<zoomLevel))),
                               zoomLevel);
    // Example: 195680 m gives 195 and (680 / 100) = 6, so the label is "195.6km"; below 1000 m it
    // is shown in whole metres.
    String scale=null;
    if (metres<1000) scale=Integer.toString(metres)+"m";
    if (metres>=1000) scale=Integer.toString(metres/1000)+"."+Integer.toString((metres%1000)/100)+"km";
    // The bar runs from x=10 to x=50, matching the 40 pixels used in the distance above, and its
    // latitude is taken from the same screen row.
    g.drawLine(10,height-20,50,height-20);
    g.drawLine(10,height-20,10,height-23);
    g.drawLine(50,height-20,50,height-23);
    g.drawString(scale,10,height-21,Graphics.BOTTOM|Graphics.LEFT);
  }
  /**
   * Requests a tile of the current type centred on the given current-zoom pixel position (x as
   * lon, y as lat). On success it recentres the view; on failure the previous image and offsets
   * stay.
   */
  void fetchMap(int lonit,int latit) {
  String addr="http://maps.example/servlet/mEarth;jsessionid="+midlet.cookie+"?type="+type+"&width="+Integer.toString(mapWidth)+"&height="+Integer.toString(mapHeight)+"&zl="+Integer.toString(zoomLevel)+"&lat="+Integer.toString(latit)+"&lon="+Integer.toString(lonit);
  try{
  mapImage=getImage(addr);
  clipx=mapWidth/2-width/2; 
  clipy=mapHeight/2-height/2;
   repaint();
  } catch (Exception e)
 {
 }
   }
 /**
  * Moves one level toward more detail. Below level 1 nothing is requested and the caller still
  * switches back to the canvas.
  */
 void zoomIn(int lonit, int latit)
 {
  if (zoomLevel>=1) 
        {
         zoomLevel--;
  // Each lower level doubles the pixel world, so the same point's coordinates double; for example
  // x 1000 at level 12 becomes 2000 at level 11.
  String addr="http://maps.example/servlet/mEarth;jsessionid="+midlet.cookie+"?type="+type+"&width="+Integer.toString(mapWidth)+"&height="+Integer.toString(mapHeight)+"&zl="+Integer.toString(zoomLevel)+"&lat="+Integer.toString(2*latit)+"&lon="+Integer.toString(2*lonit);
  try{
  mapImage=getImage(addr);
  clipx=mapWidth/2-width/2; 
  clipy=mapHeight/2-height/2;
   repaint();
        } catch (Exception e)
 {
 }
        }
 }
 /**
  * Moves one level toward less detail, up to 16.
  */
 void zoomOut(int lonit, int latit)
 {
  if (zoomLevel<16) 
        {
         zoomLevel++;

  // Integer division halves the coordinates and drops any odd pixel.
  String addr="http://maps.example/servlet/mEarth;jsessionid="+midlet.cookie+"?type="+type+"&width="+Integer.toString(mapWidth)+"&height="+Integer.toString(mapHeight)+"&zl="+Integer.toString(zoomLevel)+"&lat="+Integer.toString(latit/2)+"&lon="+Integer.toString(lonit/2);
  try{
  mapImage=getImage(addr);
  clipx=mapWidth/2-width/2; 
  clipy=mapHeight/2-height/2;
   repaint();
        } catch (Exception e)
 {
 }
        }
 }
  /**
   * Same as fetchMap but always asks for the road map, whatever type holds.
   */
  void fetchRoadMap(int lonit, int latit) {
  String addr="http://maps.example/servlet/mEarth;jsessionid="+midlet.cookie+"?type=r"+"&width="+Integer.toString(mapWidth)+"&height="+Integer.toString(mapHeight)+"&zl="+Integer.toString(zoomLevel)+"&lat="+Integer.toString(latit)+"&lon="+Integer.toString(lonit);
  try{
  mapImage=getImage(addr);
  clipx=mapWidth/2-width/2; 
  clipy=mapHeight/2-height/2;
   repaint();
        } catch (Exception e)
 {
 }
    }
 /**
  * Same as fetchMap but always asks for the satellite map.
  */
 void fetchSatelliteMap(int lonit, int latit) {
  String addr="http://maps.example/servlet/mEarth;jsessionid="+midlet.cookie+"?type=a"+"&width="+Integer.toString(mapWidth)+"&height="+Integer.toString(mapHeight)+"&zl="+Integer.toString(zoomLevel)+"&lat="+Integer.toString(latit)+"&lon="+Integer.toString(lonit);
  try{
  mapImage=getImage(addr);
  clipx=mapWidth/2-width/2; 
  clipy=mapHeight/2-height/2;
   repaint();
        } catch (Exception e)
 {
 }
    }

  /**
   * Runs on the thread started by cmdFindOk. It sends the city, country and state fields
   * URL-encoded to the geocoding service and parses the XML reply into this handler's callbacks;
   * errors are swallowed.
   */
  public void run()
  {
   String city=tfCity.getString();
   HttpConnection conn = null;
   InputStream is =null;
 try{
   String url= "http://api.local.yahoo.com/MapsService/V1/geocode?appid=YOUR_APP_ID&city="+CoordinateFormat.urlEncode(city)+"&country="+CoordinateFormat.urlEncode(tfCountry.getString())+"&state="+CoordinateFormat.urlEncode(tfState.getString());
   conn=(HttpConnection)FakeConnector.open(url);
   is=conn.openInputStream();
   QDParser parser=new QDParser();
   // parse reports elements to startElement, text and endElement, which fill lstFind and the
   // record store.
   parser.parse(this,is);
   }catch(Exception e) {
  } finally {
   try {
         if (is!=null) is.close();
         if (conn!=null) conn.close();
   } catch (Exception e) {
   }
  }
   }
   public void startDocument(){
   
  }
  /**
   * Shows the result list once the whole reply has been parsed, even when it is empty.
   */
  public void endDocument()
  {
   midlet.display.setCurrent(lstFind);
  }
   /**
    * Only marks which field the next text belongs to; the matching text call stores the value and
    * clears the flag.
    */
   public void startElement(String name, Hashtable attrs){
  if (name.equals("Result"))
   {flagResult=true;
   }
  if (name.equals("Longitude"))
   {flagLongitude=true;
   }
  if (name.equals("Latitude"))
   {flagLatitude=true;
   }
  if (name.equals("Address"))
   {flagAddress=true;
   }
  if (name.equals("City"))
   {flagCity=true;
   }
  if (name.equals("State"))
   {flagState=true;
   }
  if (name.equals("Zip"))
   {flagZip=true;
   }
  if (name.equals("Country"))
   {flagCountry=true;
   }
   }
  /**
   * Each completed Result adds one list entry and one record in the same order, so list index i
   * matches record id i+1 in the store freshly deleted before the search.
   */
  public void endElement(String name){
  if (name.equals("Result"))
   {lstFind.append(City,null);
  openRecStore("ResultSet");
  writeResult(
    Latitude,
          Longitude,
          Address,
          City,
    State,
    Zip,
    Country);
  closeRecStore();
   flagResult=false;
   }
  }
  /**
   * Text is kept only inside a Result, and each flag takes just the first text after its start
   * tag.
   */
  public void text (String ch){
  if (flagResult==true)
   {
    if (flagLongitude==true)
   { Longitude=ch;
   flagLongitude=false;
   }
    if (flagLatitude==true)
   { Latitude=ch;
   flagLatitude=false;
   }
    if (flagAddress==true)
   { Address=ch;
   flagAddress=false;
   }
    if (flagCity==true)
   { City=ch;
   flagCity=false;
   }
    if (flagState==true)
   { State=ch;
   flagState=false;
   }
    if (flagZip==true)
   { Zip=ch;
   flagZip=false;
   }
    if (flagCountry==true)
   { Country=ch;
   flagCountry=false;
   }
   }
  }
  /**
   * Dispatches menu commands from the canvas, the search form and both lists. Every network action
   * first shows the loading screen and runs on a new thread, so the event callback returns while
   * the HTTP request blocks.
   */
  public void commandAction(Command c,Displayable d)
  {
  // When MultiME.previewCommandAction returns true, none of the handling below runs.
  if (!MultiME.previewCommandAction(this, c, d)) {
   if (c==cmdScale)
    {
     // select scale
     long lati=
         yToLat(MathFP.toFP((clipy+height-20+cornerY)*(1<<zoomLevel)));  
     // Builds one label per zoom level 0 to 16, so the selected list index is the new zoomLevel.
     // Labels use the latitude of the scale-bar row and the same 40-pixel distance as paint.
     String msg[]=new String[17];
    for (int ai=0;ai<17;ai++)
     {int metres=40*groundResolution(
                               lati,
                               ai);
      if (metres<1000) msg[ai]=Integer.toString(metres)+"m";
      if (metres>=1000) msg[ai]=Integer.toString(metres/1000)+"."+Integer.toString((metres%1000)/100)+"km";
      if (ai==5) msg[ai]=msg[ai]+" ,Street";
      if (ai==8) msg[ai]=msg[ai]+" ,City";
      if (ai==12) msg[ai]=msg[ai]+" ,Country";
      lstScale.append(msg[ai],null);
            }
     midlet.display.setCurrent(lstScale);
    }
    // The list is emptied on leaving so the next Scale command does not append a second set.
    if (c==cmdScaleBack)
    {
     while (lstScale.size()>0)
        {
         lstScale.delete(lstScale.size()-1);
        }
    midlet.display.setCurrent(this);
    }
     if (d==lstScale)
    {if (c==List.SELECT_COMMAND)
    {midlet.display.setCurrent(midlet.load);
      // Keeps the old level to rescale the tile centre into the new level's grid.
      int selected=zoomLevel;
      zoomLevel=lstScale.getSelectedIndex();
      long x=0; long y=0;
      // Going from level 12 to 14 shifts right by 2 (divide by 4), and going to 10 shifts left by
      // 2 (multiply by 4). The centre used is the tile centre, not the scrolled view.
      if (zoomLevel-selected>0){
                                x=(mapWidth/2+cornerX)>>(zoomLevel-selected);
                                y=(mapHeight/2+cornerY)>>(zoomLevel-selected);
                               }
      if (zoomLevel-selected<=0)
                               {
      x=(mapWidth/2+cornerX)<<-(zoomLevel-selected);
      y=(mapHeight/2+cornerY)<<-(zoomLevel-selected);
       }
      final int startX=(int)x;
      final int startY=(int)y;
     while (lstScale.size()>0)
        {
         lstScale.delete(lstScale.size()-1);
        }
      new Thread(){
    public void run(){
      try{
      fetchMap(startX,startY);
      midlet.display.setCurrent(midlet.mapcanvas);
       } catch (Exception e)
 {
 }
    }
    }.start();
    }
    }      
    if (c==cmdlstFindBack)
    {
     midlet.display.setCurrent(lstFind);
    }
    if (d==lstFind)
    {if (c==List.SELECT_COMMAND)
    {midlet.display.setCurrent(midlet.load);
    // Record ids start at 1 in a newly created store, hence the +1.
    getResult(lstFind.getSelectedIndex()+1);
    // Converts the stored degree strings to level-0 pixels, then divides by 2^zoomLevel to reach
    // the grid fetchMap uses.
    final int cx=(int) MathFP.toLong(MathFP.div(midlet.mapcanvas.lonToX(MathFP.toFP(Longitude)),MathFP.toFP(1<<midlet.mapcanvas.zoomLevel)));
    final int cy=(int) MathFP.toLong(MathFP.div(midlet.mapcanvas.latToY(MathFP.toFP(Latitude)),MathFP.toFP(1<<midlet.mapcanvas.zoomLevel)));
     new Thread(){
    public void run(){
      fetchMap(cx,cy);
      midlet.display.setCurrent(midlet.mapcanvas);
    }
    }.start();
    }
    }    
    if (c==cmdFind)
    {
     midlet.display.setCurrent(frmFind);
    }
    if (c==cmdFindBack)
    {
     midlet.display.setCurrent(this);
    }
    if (c==cmdFindOk)
    {
     while (lstFind.size()>0)
        {
         lstFind.delete(lstFind.size()-1);
        }
     // Deletes old results so record ids restart and stay aligned with the list indices.
     deleteRecStore("ResultSet");
     new Thread(this).start();
    }
   
   if (c==exit)
    {
     midlet.exitMIDlet();
    }
    if (c==cmdZoomOut)
    {midlet.display.setCurrent(midlet.load);
      // The tile centre in current-zoom pixels; scrolling done since the last fetch is not
      // included.
      final int lonit=mapWidth/2+cornerX;
      final int latit=mapHeight/2+cornerY;
      new Thread(){
    public void run(){
      try{
      zoomOut(lonit,latit);
      midlet.display.setCurrent(midlet.mapcanvas);
       } catch (Exception e)
 {
 }
    }
    }.start();
    }
    if (c==cmdZoomIn)
    {midlet.display.setCurrent(midlet.load);
      final int lonit=mapWidth/2+cornerX;
      final int latit=mapHeight/2+cornerY;
      new Thread(){
    public void run(){
      try{
      zoomIn(lonit,latit);
      midlet.display.setCurrent(midlet.mapcanvas);
       } catch (Exception e)
 {
 }
    }
    }.start();
    }
    // Map and Sat swap places so only one of them is on the menu, and type is set so that later
    // fetches and zooms keep the chosen layer.
    if (c==cmdMap)
    {midlet.display.setCurrent(midlet.load);
     removeCommand(cmdMap);
     addCommand(cmdSat);
     type="r";
      final int lonit=mapWidth/2+cornerX;
      final int latit=mapHeight/2+cornerY;
      new Thread(){
    public void run()
    {
     try{
     fetchRoadMap(lonit,latit);
     midlet.display.setCurrent(midlet.mapcanvas);
      } catch (Exception e)
 {
 }
    }
    }.start();
    }
    if (c==cmdSat)
    {midlet.display.setCurrent(midlet.load);
     removeCommand(cmdSat);
     addCommand(cmdMap);
     type="a";
      final int lonit=mapWidth/2+cornerX;
      final int latit=mapHeight/2+cornerY;
      new Thread(){
    public void run(){
      try{
      fetchSatelliteMap(lonit,latit);
      midlet.display.setCurrent(midlet.mapcanvas);
       } catch (Exception e)
 {
 }
    }
    }.start();
    } }
  }
  /**
   * Key events go through MultiME; the __key methods below hold this canvas's own key handling.
   */
  public void keyReleased(int code)
  {
    MultiME.globalKeyReleased(this, code);
  }
  public void keyPressed(int code)
  {
    MultiME.globalKeyPressed(this, code);
  }

  // Mercator projection helpers between degrees and pixel coordinates
  long degToRad(long deg)
  {
   return MathFP.mul(deg,(MathFP.div(MathFP.PI,MathFP.toFP(180))));
  }
  long radToDeg(long rad)
  {
   return MathFP.mul(rad,(MathFP.div(MathFP.toFP(180),MathFP.PI)));
  }
  /**
   * Linear in longitude: 0 degrees gives 2^24 and 180 gives 2^24 + radius * pi = 2^25.
   */
  long lonToX(long lon)
  {
   return MathFP.toFP(offset)+MathFP.mul(MathFP.toFP(radius),degToRad(lon));
  }
   
  /**
   * Mercator y falls as latitude rises, so north is up; latitude 0 maps to offset. Latitudes near
   * ±90 make the logarithm's argument grow without bound.
   */
  long latToY(long lat)
  {
   return (MathFP.toFP(offset)-
   MathFP.mul((MathFP.div(MathFP.toFP(radius),MathFP.toFP(2))),
   MathFP.log (MathFP.div(MathFP.toFP(1)+MathFP.sin(degToRad(lat)),MathFP.toFP(1)-MathFP.sin(degToRad(lat))))));
  }
    
  /**
   * Inverse of lonToX; x = offset gives 0 degrees.
   */
  long xToLon(long x)
  {
   return radToDeg(MathFP.div((x-MathFP.toFP(offset)),MathFP.toFP(radius)));
  }
  
  /**
   * Inverse of latToY using pi/2 - 2*atan(exp(t)); y = offset gives t = 0 and latitude 0.
   */
  long yToLat(long y)
  { 
  return  radToDeg(MathFP.div(MathFP.PI,MathFP.toFP(2))-
          MathFP.mul(MathFP.toFP(2),
          MathFP.atan(MathFP.exp(MathFP.div((y-MathFP.toFP(offset)),MathFP.toFP(radius))))));
  }
    
  // drops the fractional digits of a fixed-point number
  long integerPart(long num)
  {  
   // Cuts MathFP's decimal text at the point, so 12.49 becomes 12 and -12.49 becomes -12, rounding
   // toward zero rather than down.
   String text = MathFP.toString(num);  
   String digits = text.substring(0,text.indexOf('.'));
   return MathFP.toFP(digits);
  }

  /**
   * Resets the same static state as the static initializer and reports the class to MultiME again.
   */
  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("MapCanvas");
    recordStore = null;
  }

  /**
   * Direction keys only record the action and set keyHeld; ScrollTask does the movement.
   */
  public void __keyPressed(int code)
  {
   action=getGameAction(code);
   switch (action)
			{
				case Canvas.UP:
                                keyHeld=1;
				break;
				case Canvas.LEFT:
                                keyHeld=1;
                                break;
 	 			case Canvas.RIGHT:
                               keyHeld=1;
				break;
				case Canvas.DOWN:
                                keyHeld=1;
				break;
                                // Fire refetches a tile centred on the current scrolled view,
                                // which recentres the image and clears the scroll offset.
                                case Canvas.FIRE:
                                midlet.display.setCurrent(midlet.load);
                                final int lonit=clipx+width/2+cornerX;
                                final int latit=clipy+height/2+cornerY;
                                new Thread(){
                                 public void run(){
                                  try{
                                      fetchMap(lonit,latit);
                                      midlet.display.setCurrent(midlet.mapcanvas);
                                     } catch (Exception e)
                                          {
                                           }
                                 }
                                }.start();
			      break;
		        }
	}
public void keyRepeated(int keyCode)
  {
    MultiME.globalKeyRepeated(this, keyCode);
  }
  public void __keyRepeated(int keyCode)
  {
  }
  /**
   * Stops ScrollTask from moving the view on its next tick.
   */
  public void __keyReleased(int keyCode)
  {
  keyHeld=0;
  }

  /**
   * Drops the static record store reference without closing it.
   */
  public static void staticSuperCleaningRoutine()
  {
    recordStore = null;
  }

  // rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The unchecked cast lets a checked Throwable be thrown undeclared; the method never returns,
    // and callers write throw in front of it only to satisfy flow analysis.
    throw (T) thrown;
  }

  /**
   * Timer task that moves the owner's view one pixel per tick in the direction of the held key.
   */
  static class ScrollTask extends TimerTask
	{
		private final MapCanvas owner;

		static {
			MultiME.classLoaded("MapCanvas$TestTimerTask");
		}

		ScrollTask(MapCanvas o) { owner = o; }
    public final void run()
		{
      
     // Reads state set by the key handlers on another thread; with no key held it neither moves
     // nor repaints.
     if (owner.keyHeld==1)
     {
       switch(owner.action)
       {
                case Canvas.UP:  owner.clipy=owner.clipy-1;  
		break;
		case Canvas.LEFT: owner.clipx=owner.clipx-1;                               
                break;
 	 	case Canvas.RIGHT: owner.clipx=owner.clipx+1;                               
		break;
		case Canvas.DOWN: owner.clipy=owner.clipy+1;                                
		break;
	   }  
      owner.repaint();
     }
     }

		/**
		 * Reports the class to MultiME under the name used in the static initializer.
		 */
		public static void staticClinitSuperClone() {
			MultiME.classLoaded("MapCanvas$TestTimerTask");
		}

		public static void staticSuperCleaningRoutine() {
		}
   }
}
