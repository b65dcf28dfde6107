/*
 * Runs a small phone desktop on a MIDP canvas. One thread loops in index, drawing a background,
 * icons, a taskbar, popup windows, a clock and a cursor through the shared Graphics G, and shows
 * each frame with repaint and serviceRepaints. All state lives in static fields. The bul* integers
 * act as switches (-1 on, 0 off): one method sets a switch and index reads it on a later pass to
 * decide which window or drag handler to run. Input is polled instead of handled as events:
 * __keyPressed stores the key in KP and KC, __keyReleased clears KP, and every handler reads these
 * each frame.
 */
package unnamed;

import com.telrivia.fullscreen.FullCn;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

/**
 * Canvas subclass whose instance T is the repaint target. Apart from paint, run and the key hooks,
 * every method is static and works on the fields below.
 */
public class Desktop extends FullCn implements Runnable, PublicKeys {
    public static Random RNG;
    public static Image I;
    public static Desktop T;
    public static Graphics G;
    /**
     * Latched code of the last pressed key. __keyReleased does not clear it; only readers that
     * consume it (oknomause, drawkomp) set it back to 0. It is volatile because the key callbacks
     * write it while the loop thread reads it.
     */
    public static volatile int KC;
    /**
     * Code of the key now held: 0 when no key is down. Handlers poll it once per frame, so holding
     * a key repeats its action on every loop pass.
     */
    public static volatile int KP;
    public static int[] IC;
    public static int ch;
    public static int bf;
    /**
     * Ball diameter in pixels for the game; the 1 and 3 keys keep it within 3..15.
     */
    public static int bsize;
    /**
     * The bul* fields are switches: -1 turns a window, drag mode, menu or background on and 0
     * turns it off. index tests each one on every pass.
     */
    public static int buloknosetting;
    public static int buloknopusk;
    public static int buloknocvet;
    public static int buldrawoknocvet;
    public static int buldrawkomp;
    public static int buldrawmail;
    public static int buldrawmause;
    public static int bulgamearkanoid;
    public static int buldrawsetting;
    public static int bulfon0;
    public static int bulfon1;
    public static int bulfon2;
    public static int bulfon3;
    public static int bulfon4;
    public static int bulfon5;
    public static int buloknokursor;
    public static int bulpuskmenu2;
    public static int buloknowallpaper;
    public static int bulpuskmenugames;
    public static int bultehnocursor;
    public static int min;
    public static int gf;
    public static int den;
    public static String clock;
    public static int mesyac;
    public static int god;
    public static int keyaction;
    public static int sek;
    /**
     * Cursor and drag step in pixels per frame. base sets it to 4 and the speed dialog sets 1 to
     * 9.
     */
    public static int s;
    /**
     * rf, gf and bf are the background colour components used by fon0 and the colour window, which
     * clamps each to 0..255.
     */
    public static int rf;
    public static int mx;
    public static int my;
    /**
     * Paddle length in pixels; init sets it to 32, and pstep is the paddle move per frame.
     */
    public static int psize;
    public static int pstep;
    public static int xko;
    public static int umi;
    public static int time;
    public static int tecla;
    /**
     * Cursor position. kursor clamps x to 0..175 and y to 0..205, while the drag handlers clamp it
     * to the image size less 20 and 35.
     */
    public static int x;
    /**
     * Image table: R fills all 25 slots with 1x1 placeholders, base loads slots 1 to 24, and slot
     * 0 keeps its placeholder.
     */
    public static Image[] win;
    /**
     * Milliseconds the game sleeps per frame, so a lower value means faster play.
     */
    public static int vel;
    public static int xcv;
    public static int yko;
    public static int xpa;
    public static int xmi;
    public static int xku;
    public static int xocv;
    /**
     * Ball step per frame on each axis, either +1 or -1.
     */
    public static int xmove;
    public static int y;
    public static int xso;
    public static int xpos;
    public static int xposball;
    public static int ycv;
    public static int ypa;
    public static int ymi;
    public static int yocv;
    public static int ymove;
    public static int yso;
    public static int ypos;
    public static int yposball;

    static {
        CalraRel.classLoaded("x");
    }

    public void paint (Graphics g) {  
    	 g.drawImage(I, 0, 0, Graphics.TOP | Graphics.LEFT); 
    }
    
    /**
     * Entry point of the desktop thread. Any exception from R ends the thread without a report,
     * and destroyApp at the end of R is then not reached.
     */
    public void run() {
    try {R();}
    catch (Exception e) {}
    }
  	
	/**
	 * Forwards to the CalraRel handler; the fields KP and KC are written in __keyPressed.
	 */
	public void keyPressed(int key) {
		calrarel.CalraRel.globalKeyPressed(this,key);
	}
	
	public void keyReleased(int key) {
		calrarel.CalraRel.globalKeyReleased(this,key);
	}
	
	// Игровое действие для кода клавиши, 0 если клавиша не нажата
	private static int gameActionOf(int key) {
		// getGameAction rejects invalid key codes with IllegalArgumentException, so 0 (no key
		// held) is mapped to 0 here. Callers pass KP, which the key thread can change between two
		// calls, so each call may see a different key.
		if (key!=0) {
			return T.getGameAction(key);
		}
		return 0;
	}
	
	// Переменные
	
	static public void init() throws Exception{
		// Start values for the game: paddles at 0, ball in the top-left corner moving one pixel
		// right and down, 30 ms per frame, 32-pixel paddles moving 5 pixels, ball size 5. help and
		// fin call it as well, so every loss restarts from these values.
		xposball = 0;yposball = 0;xpos = 0; ypos = 0; xmove = 1; ymove = 1; vel = 30; psize = 32; pstep = 5; bsize = 5;
		  //Код игры Арканоид
	}
	
	// Поражение
	static public void fin() throws Exception {
		// Runs when the ball reaches an edge outside a paddle. It clears to the background colour
		// and draws two lines, both offset by the width of the same text, so they share a left
		// edge.
		G.setColor(rf,gf,bf);
		G.fillRect(0,0,I.getWidth(),I.getHeight());
		G.setColor(255,0,0);
		G.drawString("Вы проиграли  =)",I.getWidth()/2-G.getFont().stringWidth("Вы проиграли =)")/2,I.getHeight()/2-G.getFont().getHeight(),Graphics.TOP | Graphics.LEFT);
		G.drawString("Нажмите кнопку 7",I.getWidth()/2-G.getFont().stringWidth("Вы проиграли =)")/2,I.getHeight()/2-G.getFont().getHeight()+20,Graphics.TOP | Graphics.LEFT);
		T.repaint();
		T.serviceRepaints();
		// Positions are reset before the wait, so play resumes from the start values when fin
		// returns to the game loop.
		init();
		// Blocks until 7 is held. Pressing # here only clears the game switch and does not end the
		// wait.
		do{
			tecla = KP;
			if(KP==Canvas.KEY_POUND){bulgamearkanoid=0;} 
		}while((tecla!=Canvas.KEY_NUM7));
		// Then spins until the held key has a game action. A key that maps to no game action keeps
		// it waiting.
		do{
			int key = KP;
			if (key!=0) {
				keyaction = T.getGameAction(key);
			} else {
				keyaction=0;
			}
			if(KP==Canvas.KEY_POUND){bulgamearkanoid=0;} 
		}while((keyaction==0));
	}
	
	// Cправка
	static public void help() throws Exception {
		// Draws the key list over the background colour before the game starts.
		G.setColor(rf,gf,bf);
		G.fillRect(0,0,I.getWidth(),I.getHeight());
		G.setColor(0,255,0);
		G.drawString("INFO",25,5,Graphics.TOP | Graphics.LEFT);
		G.setColor(0,0,0);
		G.drawString("7: Скорость -",10,20,Graphics.TOP | Graphics.LEFT);
		G.drawString("9: скорость +",10,40,Graphics.TOP | Graphics.LEFT);
		G.drawString("5: Перезапуск",10,60,Graphics.TOP | Graphics.LEFT);
		G.drawString("1: Размер шара -",10,80,Graphics.TOP | Graphics.LEFT);
		G.drawString("3: размер шара +",10,100,Graphics.TOP | Graphics.LEFT);
		T.repaint();
		T.serviceRepaints();
		init();
		// This waits until the key that chose the game is let go, then blocks until some key with
		// a game action is held.
		do{
			int key = KP;
			if (key!=0) {
				keyaction = T.getGameAction(key);
			} else {
				keyaction=0;
			}
			if(KP==Canvas.KEY_POUND){bulgamearkanoid=0;} 
		}while((keyaction!=0));
		do{
			int key = KP;
			if (key!=0) {
				keyaction = T.getGameAction(key);
			} else {
				keyaction=0;
			}
			if(KP==Canvas.KEY_POUND){bulgamearkanoid=0;} 
		}while((keyaction==0));
}
	
	// Код Игры
	static public void gamearkanoid() throws Exception{
		// Each frame reads the held key once, moves the paddles, changes size or speed, clamps the
		// paddles and redraws. It then steps the ball, sleeps vel ms, and tests for a loss and a
		// bounce. The loop ends when the key read is #, which also clears the game switch so index
		// does not start the game again.
		init();
		help();
		
		do
		{
			// The key is read once into tecla, so all tests in this frame see the same key, unlike
			// the desktop handlers that read KP several times.
			tecla = KP;
			if (tecla!=0) {
				keyaction = T.getGameAction(tecla);
			} else {
				keyaction=0;
			}
			// One paddle pair follows xpos and the other follows ypos. Both move by pstep for each
			// frame an arrow is held.
			if(keyaction==Canvas.LEFT){xpos-=pstep;}
			if(keyaction==Canvas.RIGHT){xpos+=pstep;}
			if(keyaction==Canvas.UP){ypos-=pstep;}
			if(keyaction==Canvas.DOWN){ypos+=pstep;}
			// These act on every frame the key is held. vel drops by 5 only from 10 or more, so
			// its lowest value is 5, and rises by 5 only up to 100, so its highest value is 105.
			if((tecla==Canvas.KEY_NUM3)&(bsize<15)){bsize++;}
			if((tecla==Canvas.KEY_NUM1)&(bsize>3)){bsize--;}
			if((tecla==Canvas.KEY_NUM9)&(vel>=10)){vel-=5;}
			if((tecla==Canvas.KEY_NUM7)&(vel<=100)){vel+=5;}
			// Keeps each paddle on the image. For a 176-wide image with psize 32, xpos is held
			// within 0..144.
			if(xpos<0){xpos = 0;}
			if(ypos<0){ypos = 0;}
			if(xpos+psize>I.getWidth()){xpos = I.getWidth()-psize;}
			if(ypos+psize>I.getHeight()){ypos = I.getHeight()-psize;}
			// The game background takes the components in the order bf, rf, gf.
			G.setColor(bf, rf, gf);
			G.fillRect(0,0,I.getWidth(),I.getHeight());// фон
			G.setColor(255,255,255);
			// Each line is centred by subtracting half a text width from the middle. With a
			// 176-pixel image and a 60-pixel text, x = 88 - 30 = 58. Several lines use the width
			// of a neighbouring text, so they share its left edge.
			G.drawString("# - выход",I.getWidth()/2-G.getFont().stringWidth("# - выход")/2,50,Graphics.TOP | Graphics.LEFT);
			G.drawString("7 - Скорость -",I.getWidth()/2-G.getFont().stringWidth("9 - скорость +")/2,70,Graphics.TOP | Graphics.LEFT);
			G.drawString("9 - скорость +",I.getWidth()/2-G.getFont().stringWidth("9 - скорость +")/2,90,Graphics.TOP | Graphics.LEFT);
			G.drawString("5 - Перезапуск",I.getWidth()/2-G.getFont().stringWidth("9 - скорость +")/2,110,Graphics.TOP | Graphics.LEFT);
			G.drawString("1 - Размер шара -",I.getWidth()/2-G.getFont().stringWidth("3 - размер шара +")/2,130,Graphics.TOP | Graphics.LEFT);
			G.drawString("3 - размер шара +",I.getWidth()/2-G.getFont().stringWidth("3 - размер шара +")/2,150,Graphics.TOP | Graphics.LEFT);
			G.setColor(0,0,255);
			// The ball is drawn at its old position and then moved, so the tests below see the new
			// position.
			G.fillArc(xposball, yposball, bsize, bsize, 0, 360);
			xposball += xmove;
			yposball += ymove;
			Thread.sleep(vel);
			// Loss tests need exact hits, which happen because the ball moves one pixel per axis
			// per frame and passes through 0 and the far limits. On the top and bottom edges the
			// ball's x must lie in xpos..xpos+psize; on the sides its y must lie in
			// ypos..ypos+psize.
			if((yposball==0)&((xposball<xpos)|(xposball>xpos+psize))){fin();
			}
			if(((yposball+bsize)==I.getHeight()-1)&((xposball<xpos)|(xposball>xpos+psize))){fin();
			}
			if((xposball==0)&((yposball<ypos)|(yposball>ypos+psize))){fin();
			}
			if(((xposball+bsize)==I.getWidth()-1)&((yposball<ypos)|(yposball>ypos+psize))){fin();
			}
			// Direction flips only once the ball is one pixel past an edge. With bsize 5 on a
			// 176-wide image, xmove turns to -1 when xposball reaches 172; on the left and top the
			// flip comes at -1.
			if((xposball+bsize)>I.getWidth()){xmove =-1;
			}
			if(xposball<0){xmove = 1;
			}
			if((yposball+bsize)>I.getHeight()){ymove = -1;
			}
			if(yposball< 0){ymove = 1;
			}
			G.drawLine(3,ypos,3,ypos+psize);
			G.drawLine(I.getWidth()-4,ypos, I.getWidth()-4,ypos+psize);
			G.drawLine(xpos,4,xpos+psize ,4);
			G.drawLine(xpos,I.getHeight()-4,xpos+psize ,I.getHeight()-4);
			T.repaint();
			T.serviceRepaints();
			if(KP==Canvas.KEY_POUND){bulgamearkanoid=0;} 
		} while((tecla!=Canvas.KEY_POUND));
		
}
	
	// Окно рабочего стола 
	
	static public void fon0() throws Exception{
		// fon0 fills with the chosen colour; fon1 to fon5 draw the pictures in win[14] to win[18].
		// index calls whichever one has its switch at -1.
		G.setColor(rf,gf,bf);
		G.fillRect(0,0,I.getWidth(),I.getHeight());
	}
	static public void fon1() throws Exception{
		G.drawImage(win[14],0,0,Graphics.TOP | Graphics.LEFT);
	}
	static public void fon2() throws Exception{
		G.drawImage(win[15],0,0,Graphics.TOP | Graphics.LEFT);
	}
	static public void fon3() throws Exception{ 
		G.drawImage(win[16],0,0,Graphics.TOP | Graphics.LEFT);
	}
	static public void fon4() throws Exception{
		G.drawImage(win[17],0,0,Graphics.TOP | Graphics.LEFT);
	}
	static public void fon5() throws Exception{
		G.drawImage(win[18],0,0,Graphics.TOP | Graphics.LEFT);
	}
	
	static public void icons() throws Exception{
		// Icons are drawn at their movable positions. The taskbar is a grey strip from y 189 down,
		// with the start button image at its left end.
		G.drawImage(win[4],xko,yko,Graphics.TOP | Graphics.LEFT); 
		G.drawImage(win[5],xso,yso,Graphics.TOP | Graphics.LEFT);
		G.drawImage(win[6],xpa,ypa,Graphics.TOP | Graphics.LEFT);
		G.drawImage(win[7],xmi,ymi,Graphics.TOP | Graphics.LEFT);
		G.setColor(230,230,230);
		G.fillRect(0,189,I.getWidth(),I.getHeight());
		G.drawImage(win[2],2,191,Graphics.TOP | Graphics.LEFT);
		}
	
	
	// Перетаскивание окна цвета
	static public void drawoknocvet() throws Exception{
		// Drag mode for the colour window: the arrows move its corner by s per frame. kursor moves
		// the cursor by the same step later in the frame, so the window follows the cursor.
		if((gameActionOf(KP)==Canvas.UP)){ 
			yocv-=s;
		}
		if((gameActionOf(KP)==Canvas.DOWN)){ 
			yocv+=s;
		}
		if((gameActionOf(KP)==Canvas.LEFT)){ 
			xocv-=s;
		}
		if((gameActionOf(KP)==Canvas.RIGHT)){ 
			xocv+=s;
		}
		// Only the corner is kept on the image, so most of the window can lie past the right or
		// bottom edge.
		if(xocv<0){xocv = 0;}
		if(xocv>I.getWidth()){xocv = I.getWidth();}
		if(yocv>I.getHeight()){yocv = I.getHeight();}
		if(yocv<0){yocv = 0;}
		// FIRE or # leaves the window where it is.
		if((gameActionOf(KP)==Canvas.FIRE)|(KP==Canvas.KEY_POUND)){
			buldrawoknocvet=0;
		}
	}
	
	
	//Ок фона wallpaper
	
	static public void oknowallpaper() throws Exception{
		// Fixed window with five thumbnails and a colour swatch. FIRE on a tile sets that tile's
		// background switch and clears the other five, so index draws one background.
		G.setColor(222,222,222);
		G.fillRect(15, 70, 152, 110);
		G.setColor(111,111,242);
		G.fillRect(15, 70, 152, 15);
		G.setColor(111,111,111);
		G.drawRect(15, 70, 150, 110);
		G.setColor(255,255,255);
		G.drawString("Фоновые картинки",17,72,Graphics.TOP | Graphics.LEFT);
		G.setColor(204,0,0);
		G.fillRoundRect(154, 72, 11, 11, 2, 2);
		G.setColor(255,255,255);
		G.drawLine(156, 74, 161, 79);
		G.drawLine(156, 79, 161, 74);
		G.drawImage(win[20],30,100,Graphics.TOP | Graphics.LEFT);
		G.drawImage(win[21],60,100,Graphics.TOP | Graphics.LEFT);
		G.drawImage(win[22],90,100,Graphics.TOP | Graphics.LEFT);
		G.drawImage(win[23],120,100,Graphics.TOP | Graphics.LEFT);
		G.drawImage(win[24],30,135,Graphics.TOP | Graphics.LEFT);
		// The sixth tile shows the current colour and selects fon0.
		G.setColor(rf,gf,bf);
		G.fillRect(60,135,20,25);
		// Hit boxes use strict bounds around each tile: the first accepts x 30..50 and y 100..125.
		// Because & does not short-circuit, every operand, including gameActionOf, is evaluated.
		if((x>29)&(y>99)&(x<51)&(y<126)&((gameActionOf(KP)==Canvas.FIRE))){
			bulfon1 = -1;
			bulfon2 = 0;
			bulfon3 = 0;
			bulfon4 = 0;
			bulfon5 = 0;
			bulfon0 = 0;
		}
		if((x>59)&(y>99)&(x<81)&(y<126)&((gameActionOf(KP)==Canvas.FIRE))){
			bulfon1 = 0;
			bulfon2 = -1;
			bulfon3 = 0;
			bulfon4 = 0;
			bulfon5 = 0;
			bulfon0 = 0;
		}
		if((x>89)&(y>99)&(x<111)&(y<126)&((gameActionOf(KP)==Canvas.FIRE))){
			bulfon1 = 0;
			bulfon2 = 0;
			bulfon3 = -1;
			bulfon4 = 0;
			bulfon5 = 0;
			bulfon0 = 0;
		}
		if((x>119)&(y>99)&(x<141)&(y<126)&((gameActionOf(KP)==Canvas.FIRE))){
			bulfon1 = 0;
			bulfon2 = 0;
			bulfon3 = 0;
			bulfon4 = -1;
			bulfon5 = 0;
			bulfon0 = 0;
		}
		if((x>29)&(y>134)&(x<51)&(y<159)&((gameActionOf(KP)==Canvas.FIRE))){
			bulfon1 = 0;
			bulfon2 = 0;
			bulfon3 = 0;
			bulfon4 = 0;
			bulfon5 = -1;
			bulfon0 = 0;
			
		}
		if((x>59)&(y>134)&(x<81)&(y<159)&((gameActionOf(KP)==Canvas.FIRE))){
			bulfon1 = 0;
			bulfon2 = 0;
			bulfon3 = 0;
			bulfon4 = 0;
			bulfon5 = 0;
			bulfon0 = -1;
		}
		// FIRE on the red close box at the right end of the title bar hides the window.
		if((x>153)&(y>70)&(x<165)&(y<84)&((gameActionOf(KP)==Canvas.FIRE))){
			buloknowallpaper=0;
		}
	}
	
	// ОК Цвета
	static public void oknocvet() throws Exception{
		// Colour window drawn at its movable corner xocv, yocv. Three rows of minus and plus
		// buttons change rf, gf or bf by 3 for each frame that 5 or FIRE is held with the cursor
		// on the button. The preview on the right shows the result.
		G.setColor(222,222,222);
		G.fillRect(xocv, yocv, 152, 110);
		G.setColor(111,111,242);
		G.fillRect(xocv, yocv, 152, 15);
		G.setColor(111,111,111);
		G.drawRect(xocv, yocv, 152, 110);
		G.setColor(255,255,255);
		G.drawString("Цвет фона",xocv+2,yocv+2,Graphics.TOP | Graphics.LEFT);
		G.drawImage(win[12],xocv+139,yocv+2,Graphics.TOP | Graphics.LEFT);
		G.setColor(rf,gf,bf);
		G.fillRect(xocv+67,yocv+17,80,70);
		G.setColor(255,0,0);
		G.fillRect(xocv+10,yocv+17,20,20);
		G.setColor(0,0,0);
		G.drawLine(xocv+15,yocv+27,xocv+25,yocv+27);
		G.setColor(255,0,0);
		G.fillRect(xocv+35,yocv+17,20,20);
		G.setColor(0,0,0);
		G.drawLine(xocv+45,yocv+22,xocv+45,yocv+32);
		G.drawLine(xocv+40,yocv+27,xocv+50,yocv+27);
		G.setColor(111,111,111);
		G.drawRect(xocv+10,yocv+17,20,20);
		G.drawRect(xocv+35,yocv+17,20,20);
		G.setColor(0,255,0);
		G.fillRect(xocv+10,yocv+42,20,20);
		G.setColor(0,0,0);
		G.drawLine(xocv+15,yocv+53,xocv+25,yocv+53);
		G.setColor(0,255,0);
		G.fillRect(xocv+35,yocv+42,20,20);
		G.setColor(0,0,0);
		G.drawLine(xocv+45,yocv+47,xocv+45,yocv+57);
		G.drawLine(xocv+40,yocv+53,xocv+50,yocv+53);
		G.setColor(111,111,111);
		G.drawRect(xocv+10,yocv+42,20,20);
		G.drawRect(xocv+35,yocv+42,20,20);
		G.setColor(0,0,255);
		G.fillRect(xocv+10,yocv+67,20,20);
		G.setColor(0,0,0);
		G.drawLine(xocv+15,yocv+77,xocv+25,yocv+77);
		G.setColor(0,0,255);
		G.fillRect(xocv+35,yocv+67,20,20);
		G.setColor(0,0,0);
		G.drawLine(xocv+45,yocv+72,xocv+45,yocv+82);
		G.drawLine(xocv+40,yocv+77,xocv+50,yocv+77);
		G.setColor(111,111,111);
		G.drawRect(xocv+10,yocv+67,20,20);
		G.drawRect(xocv+35,yocv+67,20,20);
		G.setColor(2,5,5);
		G.drawString("Текущий: "+rf+","+gf+","+bf,xocv+10,yocv+95,Graphics.TOP | Graphics.LEFT);
		if((x>xocv+9)&(x<xocv+31)&(y>yocv+16)&(y<yocv+37)&((KP==Canvas.KEY_NUM5)|(gameActionOf(KP)==Canvas.FIRE))){
			rf-=3;
		}
		if((x>xocv+34)&(x<xocv+56)&(y>yocv+16)&(y<yocv+37)&((KP==Canvas.KEY_NUM5)|(gameActionOf(KP)==Canvas.FIRE))){
			rf+=3;
		}
		if((x>xocv+9)&(x<xocv+31)&(y>yocv+41)&(y<yocv+62)&((KP==Canvas.KEY_NUM5)|(gameActionOf(KP)==Canvas.FIRE))){
			gf-=3;
		}
		if((x>xocv+34)&(x<xocv+56)&(y>yocv+41)&(y<yocv+62)&((KP==Canvas.KEY_NUM5)|(gameActionOf(KP)==Canvas.FIRE))){
			gf+=3;
		}
		if((x>xocv+9)&(x<xocv+31)&(y>yocv+66)&(y<yocv+87)&((KP==Canvas.KEY_NUM5)|(gameActionOf(KP)==Canvas.FIRE))){
			bf-=3;
		}
		if((x>xocv+34)&(x<xocv+56)&(y>yocv+66)&(y<yocv+87)&((KP==Canvas.KEY_NUM5)|(gameActionOf(KP)==Canvas.FIRE))){
			bf+=3;
		}
		// Clamping comes after the change: rf at 254 plus 3 gives 257 and is cut to 255, while 2
		// minus 3 gives -1 and becomes 0.
		if(rf>255){rf=255;}
		if(rf<0){rf=0;}
		if(gf>255){gf=255;}
		if(gf<0){gf=0;}
		if(bf>255){bf=255;}
		if(bf<0){bf=0;}
		// Holding * with the cursor on the top 20 rows of the window starts drag mode, which
		// drawoknocvet then handles.
		if(((x>xocv-1)&(x<xocv+152))&((y>yocv-1)&(y<yocv+20))&(KP==Canvas.KEY_STAR)){
			buldrawoknocvet=-1;
		}
		// This hit box matches the close image drawn at xocv+139.
		if((x>xocv+138)&(y>yocv+1)&(x<xocv+152)&(y<yocv+15)&((gameActionOf(KP)==Canvas.FIRE))){
			buloknocvet=0;
		}
	}
	
	
	// ОК курсора
	static public void oknokursor() throws Exception{
		// Cursor picker: 5 or FIRE on the upper image sets bultehnocursor to 0 (win[1]), and on
		// the lower image sets it to -1 (win[10]). kursor reads the switch when drawing.
		G.setColor(222,222,222);
		G.fillRect(15, 70, 152, 110);
		G.setColor(111,111,242);
		G.fillRect(15, 70, 152, 15);
		G.setColor(111,111,111);
		G.drawRect(15, 70, 150, 110);
		G.setColor(255,255,255);
		G.drawString("Выбор указателя",17,72,Graphics.TOP | Graphics.LEFT);
		G.setColor(204,0,0);
		G.fillRoundRect(154, 72, 11, 11, 2, 2);
		G.setColor(255,255,255);
		G.drawLine(156, 74, 161, 79);
		G.drawLine(156, 79, 161, 74);
		G.setColor(0,0,0);
		G.drawImage(win[1],35,100,Graphics.TOP | Graphics.LEFT);
		G.drawString("Класический",70,105,Graphics.TOP | Graphics.LEFT);
		G.drawImage(win[10],35,140,Graphics.TOP | Graphics.LEFT);
		G.drawString("Техно",70,145,Graphics.TOP | Graphics.LEFT);
		if((x>34)&(x<56)&(y>99)&(y<121)&((KP==Canvas.KEY_NUM5)|(gameActionOf(KP)==Canvas.FIRE))){
			bultehnocursor=0;
		}
		if((x>34)&(x<56)&(y>139)&(y<161)&((KP==Canvas.KEY_NUM5)|(gameActionOf(KP)==Canvas.FIRE))){
			bultehnocursor=-1;
		}
		if((x>153)&(y>70)&(x<165)&(y<84)&((gameActionOf(KP)==Canvas.FIRE))){
			buloknokursor=0;
		}
	}
	
	//Ок настроек
	static public void oknosetting() throws Exception{
		// Control panel drawn over the area above the taskbar. FIRE on one of its three icons
		// opens the colour, cursor or wallpaper window. Those windows stay open after the panel
		// closes because each has its own switch.
		G.setColor(255,255,255);
		G.fillRect(0,0,175,189);
		G.setColor(0,0,0);
		G.drawRect(0,0,175,189);
		G.setColor(83,83,255);
		G.fillRect(0,0,175,15);
		G.setColor(0,0,0);
		G.drawString("Панель управления",2,2,Graphics.TOP | Graphics.LEFT);
		G.setColor(204,0,0);
		G.fillRoundRect(162,2,11,11,2,2);
		G.setColor(255,255,255);
		G.drawLine(164, 4, 169, 9);
		G.drawLine(164, 9, 169, 4);
		G.drawImage(win[8],20,20,Graphics.TOP | Graphics.LEFT);
		G.setColor(0,0,0);
		G.drawString("Цвет фона",5,42,Graphics.TOP | Graphics.LEFT);
		if((x<41)&(x>19)&(y>19)&(y<41)&((gameActionOf(KP)==Canvas.FIRE))){
			buloknocvet = -1;
		}
		G.drawImage(win[11],70,20,Graphics.TOP | Graphics.LEFT);
		G.setColor(0,0,0);
		G.drawString("Курсор",65,42,Graphics.TOP | Graphics.LEFT);
		if((x<91)&(x>69)&(y>19)&(y<41)&((gameActionOf(KP)==Canvas.FIRE))){
			buloknokursor = -1;
		}
		G.drawImage(win[19],130,20,Graphics.TOP | Graphics.LEFT);
		G.setColor(0,0,0);
		G.drawString("Wallpaper",120,42,Graphics.TOP | Graphics.LEFT);
		if((x<151)&(x>129)&(y>19)&(y<41)&((gameActionOf(KP)==Canvas.FIRE))){
			buloknowallpaper = -1;
		}
		// The close test uses the image width, while the box itself is drawn at fixed x 162..172.
		if((x>I.getWidth()-15)&(y<15)&((gameActionOf(KP)==Canvas.FIRE))){
			buloknosetting=0;
		}
	}
	
	
	// Окно мыши
	static public void oknomause() throws Exception{
		// Modal dialog for cursor speed. It redraws itself, sets s from a held digit 1 to 9, and
		// repeats until the latched key is #. KC is zeroed after each read, so each press is seen
		// once.
		int key;
		do{
			G.setColor(255, 255, 255);
			// The dialog spans the width less 5 pixels on each side, is 50 pixels tall, and starts
			// 15 pixels above the vertical middle.
			G.fillRect(5, (I.getHeight()/2)-15,I.getWidth()-10, 50); 
			G.setColor(111,111,111);
			G.drawRect(5, (I.getHeight()/2)-15, I.getWidth()-10, 50);
			G.setColor(211,211,211);
			G.drawRect(6, (I.getHeight()/2)-14, I.getWidth()-11, 49);
			G.setColor(51,51,211);
			G.fillRect(5, (I.getHeight()/2)-15, I.getWidth()-10, 15);
			G.setColor(0,0,2);
			G.drawRect(5, (I.getHeight()/2)-15, I.getWidth()-10, 15);
			G.setColor(255,255,255);
			G.drawString("Выберите скорость...", 9, (I.getHeight()/2)-12, Graphics.TOP | Graphics.LEFT);
			G.setColor(0,0,0);
			G.drawString("Cкорость курсора (кнопки 1..9)", 9, (I.getHeight()/2)+5, Graphics.TOP | Graphics.LEFT);
			G.drawString("Текущая скорость = "+s+" пикс.", 9, (I.getHeight()/2)+15, Graphics.TOP | Graphics.LEFT);
			{
				if(KP==Canvas.KEY_NUM1){s=1;
				}
				if(KP==Canvas.KEY_NUM2){s=2;
				}
				if(KP==Canvas.KEY_NUM3){s=3;
				}
				if(KP==Canvas.KEY_NUM4){s=4;
				}
				if(KP==Canvas.KEY_NUM5){s=5;
				}
				if(KP==Canvas.KEY_NUM6){s=6;
				}
				if(KP==Canvas.KEY_NUM7){s=7;
				}
				if(KP==Canvas.KEY_NUM8){s=8;
				}
				if(KP==Canvas.KEY_NUM9){s=9;
				}} T.repaint();
			T.serviceRepaints();
			key=KC;KC=0;
		}while((key!=Canvas.KEY_POUND));
	}
	
	
	// Движ компа
static public void drawkomp() throws Exception{
	
	// Drag mode for the first desktop icon. The icon moves by s with the arrows, and kursor moves
	// the cursor by the same step later in the frame. The icon is kept 20 pixels from the right
	// and 35 from the bottom, and the cursor is clamped to the same limits here.
	if((gameActionOf(KP)==Canvas.UP)){ 
			yko-=s;
		}
	if((gameActionOf(KP)==Canvas.DOWN)){ 
		yko+=s;
	}
	if((gameActionOf(KP)==Canvas.LEFT)){ 
		xko-=s;
	}
	if((gameActionOf(KP)==Canvas.RIGHT)){ 
		xko+=s;
	}
	if(xko<0){xko = 0;}
	if(xko>I.getWidth()-20){xko = I.getWidth()-20;}
	if(yko<0){yko = 0;}
	if(yko>I.getHeight()-35){yko = I.getHeight()-35;}
	if(x<0){x = 0;}
	if(x>I.getWidth()-20){x = I.getWidth()-20;}
	if(y<0){y = 0;}
	if(y>I.getHeight()-35){y = I.getHeight()-35;}
	
	// Ends the drag on a latched #, which consumes KC. drawmail ends on a held # instead.
	int key=KC;KC=0;
	if(key==Canvas.KEY_POUND){buldrawkomp=0;} 
	}		
	
	
	// Движ почты
	
	static public void drawmail() throws Exception{
		
		// Same drag handling for the second icon at xso, yso.
		if((gameActionOf(KP)==Canvas.UP)){ 
			yso-=s;
		}
		if((gameActionOf(KP)==Canvas.DOWN)){ 
			yso+=s;
		}
		if((gameActionOf(KP)==Canvas.LEFT)){ 
			xso-=s;
		}
		if((gameActionOf(KP)==Canvas.RIGHT)){ 
			xso+=s;
		}
		if(xso<0){xso = 0;}
		if(xso>I.getWidth()-20){xso = I.getWidth()-20;}
		if(yso<0){yso = 0;}
		if(yso>I.getHeight()-35){yso = I.getHeight()-35;}
		if(x<0){x = 0;}
		if(x>I.getWidth()-20){x = I.getWidth()-20;}
		if(y<0){y = 0;}
		if(y>I.getHeight()-35){y = I.getHeight()-35;}
		if(KP==Canvas.KEY_POUND){buldrawmail=0;} 
		}	
	
	// Движ настроечки
	
static public void drawsetting() throws Exception{
		

		// Drag handling for the settings icon; # or FIRE ends it.
		if((gameActionOf(KP)==Canvas.UP)){ 
			ypa-=s;
		}
		if((gameActionOf(KP)==Canvas.DOWN)){ 
			ypa+=s;
		}
		if((gameActionOf(KP)==Canvas.LEFT)){ 
			xpa-=s;
		}
		if((gameActionOf(KP)==Canvas.RIGHT)){
			xpa+=s;
		}
		if(x<0){x = 0;}
		
		if(x>I.getWidth()-20){x = I.getWidth()-20;}
		if(y<0){y = 0;}
		if(y>I.getHeight()-35){y = I.getHeight()-35;}
		if(xpa<0){xpa = 0;}
		if(xpa>I.getWidth()-20){xpa = I.getWidth()-20;}
		if(ypa<0){ypa = 0;}
		if(ypa>I.getHeight()-35){ypa = I.getHeight()-35;}
	if((KP==Canvas.KEY_POUND)|(gameActionOf(KP)==Canvas.FIRE)){buldrawsetting=0;} 
}	
	
	
// Движ мышки
static public void drawmause() throws Exception{
		// Drag handling for the mouse icon; # or FIRE ends it.
		if((gameActionOf(KP)==Canvas.UP)){ 
			ymi-=s;
		}
		if((gameActionOf(KP)==Canvas.DOWN)){ 
			ymi+=s;
		}
		if((gameActionOf(KP)==Canvas.LEFT)){ 
			xmi-=s;
		}
		if((gameActionOf(KP)==Canvas.RIGHT)){
			xmi+=s;
		}
		if(x<0){x = 0;}
		
		if(x>I.getWidth()-20){x = I.getWidth()-20;}
		if(y<0){y = 0;}
		if(y>I.getHeight()-35){y = I.getHeight()-35;}
		if(xmi<0){xmi = 0;}
		
		if(xmi>I.getWidth()-20){xmi = I.getWidth()-20;}
		if(ymi<0){ymi = 0;}
		if(ymi>I.getHeight()-35){ymi = I.getHeight()-35;}
		if((KP==Canvas.KEY_POUND)|(gameActionOf(KP)==Canvas.FIRE)){buldrawmause=0;} 
	}	
	
	
	
//Дроп ком п
static public void ankomp() throws Exception{
	// Tooltip for the first icon, shown while the cursor is over it and the start menu is closed.
	// Holding * turns on drag mode, which drawkomp handles from this same pass.
	if(KP==Canvas.KEY_STAR){buldrawkomp=-1;} 
	G.setColor(244,242,242);
	G.fillRect(x+10,y+15,89,15); 
	G.setColor(0,0,11);
	G.drawString("Мой Компьютер", x+13, y+17, Graphics.TOP | Graphics.LEFT);
	G.setColor(111,111,111);
	G.drawRect(x+10,y+15,89,15);
	}
	
//ДропМсе
static public void anmail() throws Exception{
	// Tooltip for the second icon; * starts its drag.
	if(KP==Canvas.KEY_STAR){buldrawmail=-1;} 
	G.setColor(244,242,242);
	G.fillRect(x+10,y+15,59,15); 
	G.setColor(0,0,11);
	G.drawString("Cмс почта", x+12, y+17, Graphics.TOP | Graphics.LEFT);
	G.setColor(111,111,111);
	G.drawRect(x+10,y+15,59,15);
	}
	
//Дроп Настроечек
static public void ansetting() throws Exception{
	// Holding * starts a drag, and FIRE opens the control panel.
	if(KP==Canvas.KEY_STAR){buldrawsetting=-1;} 
	if((gameActionOf(KP)==Canvas.FIRE)){
		buloknosetting=-1;
	}
	G.setColor(244,242,242);
	G.fillRect(x+10,y+15,59,15); 
	G.setColor(0,0,11);
	G.drawString("Настройки", x+12, y+17, Graphics.TOP | Graphics.LEFT);
	G.setColor(111,111,111);
	G.drawRect(x+10,y+15,59,15);
	}	
	
	
// Дроп Мышки
static public void anmause() throws Exception{
	// FIRE opens the speed dialog, which blocks the desktop loop until # is latched.
	if(KP==Canvas.KEY_STAR){buldrawmause=-1;} 
	if((gameActionOf(KP)==Canvas.FIRE)){
		oknomause();
	}
	G.setColor(244,242,242);
	G.fillRect(x+10,y+15,92,15); 
	G.setColor(0,0,11);
	G.drawString("Настройки мыши", x+12, y+17, Graphics.TOP | Graphics.LEFT);
	G.setColor(111,111,111);
	G.drawRect(x+10,y+15,92,15);
	}	
	
// Пуск меню вкладка игры
static public void puskmenugames() throws Exception{
	// Games item. FIRE on it sets the game switch; index tests that switch before this call, so
	// the game starts on the next pass.
	G.drawImage(win[13],128,102,Graphics.TOP | Graphics.LEFT);
	if((x>127)&(x<169)&(y<115)&(y>101)&((gameActionOf(KP)==Canvas.FIRE))){
		bulgamearkanoid=-1;
	}
}
	
// Пуск меню 2


static public void puskmenu2() throws Exception{
	// Hovering alone over x 74..126, y 102..124 opens the games submenu, which stays open until
	// the start menu closes.
	G.drawImage(win[9],74,90,Graphics.TOP | Graphics.LEFT);
	if((x>73)&(x<127)&(y>102)&(y<125)){
		bulpuskmenugames=-1;
	}
}


// Пуск меню
static public void oknopusk() throws Exception{
	// Hovering over the first row (x below 74, y 91..109) opens the next menu level.
	G.drawImage(win[3],0,90,Graphics.TOP | Graphics.LEFT);
	if((x<74)&(y>90)&(y<110)){
		bulpuskmenu2=-1;
	}
	// Выход из приложения
	if((x<74)&(y>170)&(y<190)&((gameActionOf(KP)==Canvas.FIRE))){
		// The exit row calls destroyApp on FW.fw. Joining the current thread then blocks this loop
		// thread.
		FW.fw.destroyApp(true);
		(Thread.currentThread()).join();
		Thread.sleep(1000);
	}
	// Because & binds tighter than |, FIRE closes the menu when y is above 90, or when x is past
	// 80 and y past 125. All three menu levels close together.
	if(((y<90)|(x>80)&(y>125))&((gameActionOf(KP)==Canvas.FIRE))){
		buloknopusk=0;
		bulpuskmenu2=0;
		bulpuskmenugames=0;
	}
}

// Дроп пуск меню
static public void anpusk () throws Exception{
	// Start button hint, shown while the cursor is at the bottom-left and the menu is closed. FIRE
	// opens the menu.
	G.setColor(255,255,255);
	G.fillRect(x,I.getHeight()-35,120,15); 
	G.setColor(0,0,0);
	G.drawRect(x,I.getHeight()-35,120,15);
	G.drawString("Начните с этой кнопки", x+2, I.getHeight()-33, Graphics.TOP | Graphics.LEFT);
	if((gameActionOf(KP)==Canvas.FIRE)){
		buloknopusk=-1;
	}
}
	
// Вывод координат курсора
static public void info() throws Exception{
	// Overlays the cursor coordinates and keeps redrawing them while 0 is held. The desktop loop
	// pauses until the key is released.
	do{
		G.setColor(111,111,111);
		G.drawString("x="+x, 145, 164, Graphics.TOP | Graphics.LEFT);
		G.drawString("y="+y, 145, 174, Graphics.TOP | Graphics.LEFT);
		T.repaint();
		T.serviceRepaints();		
	}while(KP==Canvas.KEY_NUM0);
	}
	
// Часы
static public void myclock() throws Exception{
	// time holds whole seconds, and data reuses it later in the same pass.
	time = (int)(System.currentTimeMillis()/1000);
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(new Date(((long)time)*1000));
	// Hour and minute are re-read only when the previous call saw second 0. Going from 12:05:59 to
	// 12:06:00, the frame at :00 still shows 12:05 and the next frame shows 12:06. base resets sek
	// to 0, so the first frame fills them.
	if(sek==0){ 
		ch = calendar.get(Calendar.HOUR_OF_DAY);
		min = calendar.get(Calendar.MINUTE);
	} 
	sek = calendar.get(Calendar.SECOND);
	G.setColor(0,0,0);
	// Four cases handle the zero padding: 9 hours 5 minutes prints 09:05, and 14 hours 7 minutes
	// prints 14:07.
	if((ch>9)&(min>9)){ 
		G.drawString(""+ch+':'+min, 144, 192, Graphics.TOP | Graphics.LEFT); 
	} 
	if((ch<10)&(min>9)){
		G.drawString(""+'0'+ch+':'+min, 144, 192, Graphics.TOP | Graphics.LEFT); 
	} 
	if((ch>9)&(min<10)){
		G.drawString(""+ch+":"+'0'+min, 144, 192, Graphics.TOP | Graphics.LEFT); 
	} 
	if((ch<10)&(min<10)){
		G.drawString(""+'0'+ch+":"+'0'+min, 144, 192, Graphics.TOP | Graphics.LEFT); 
		} 
			G.setColor(211,211,211);
			G.drawLine(140,190,140,203);
			G.drawLine(140,190,173,190);
	} 

// ДАте
static public void data() throws Exception{
		// Shown while the cursor is in the bottom-right corner. Calendar.MONTH counts from 0,
		// hence the +1.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(((long)time)*1000));
		den = calendar.get(Calendar.DAY_OF_MONTH);
		mesyac = calendar.get(Calendar.MONTH) + 1;
		god = calendar.get(Calendar.YEAR);
	
		G.setColor(255,255,255);
		G.fillRect(I.getWidth()-50,I.getHeight()-30,48,15); 
		G.setColor(0,0,0);
		G.drawRect(I.getWidth()-50,I.getHeight()-30,48,15); 
		G.drawString(""+den+','+mesyac+','+god+"г.", I.getWidth()-47, I.getHeight()-28, Graphics.TOP | Graphics.LEFT); 
		
		}
	
	
	// Перемещение курсора 

static public void kursor() throws Exception{
	
	// The image is drawn before the cursor moves, so the picture lags the new position by one
	// frame.
	if(bultehnocursor==-1){
		G.drawImage(win[10],x,y,Graphics.TOP | Graphics.LEFT);
	}
	else
		G.drawImage(win[1],x,y,Graphics.TOP | Graphics.LEFT);

	if((gameActionOf(KP)==Canvas.LEFT)){
		x-=s;
	}
	if((gameActionOf(KP)==Canvas.RIGHT)){
		x+=s;
	}
	if((gameActionOf(KP)==Canvas.UP)){
		y-=s;
	}
	if((gameActionOf(KP)==Canvas.DOWN)){
		y+=s;
	}
	// Number keys move the cursor in addition to the arrow game actions, unless the phone already
	// maps them to that action. 1, 3, 7 and 9 move both axes by s for a diagonal step.
	if((KP==Canvas.KEY_NUM4)&(gameActionOf(KP)!=Canvas.LEFT)){
		x-=s;
	}
	if((KP==Canvas.KEY_NUM6)&(gameActionOf(KP)!=Canvas.RIGHT)){
		x+=s;
	}
	if((KP==Canvas.KEY_NUM2)&(gameActionOf(KP)!=Canvas.UP)){
		y-=s;
	}
	if((KP==Canvas.KEY_NUM8)&(gameActionOf(KP)!=Canvas.DOWN)){
		y+=s;
	}
	if ((KP==Canvas.KEY_NUM1)){
		x-=s;
		y-=s;
	}
	if ((KP==Canvas.KEY_NUM3)){
		x+=s;
		y-=s;
	}
	if ((KP==Canvas.KEY_NUM7)){
		x-=s;
		y+=s;
	}
	if ((KP==Canvas.KEY_NUM9)){
		x+=s;
		y+=s;
	}
	// These bounds are fixed and do not depend on the image size.
	if(x<0){x = 0;}
	if(x> 175){x = 175;}
	if(y<0){y = 0;}
	if(y > 205){y = 205;}
}
	
	
/**
 * Main desktop loop: one frame per pass, with no sleep. Later items draw over earlier ones, so the
 * order is backgrounds, icons and taskbar, hover tips and drags, windows, menus, clock, and
 * finally the cursor. The loop exits when the held key code is 12.
 */
static public void index() throws Exception{ 
	do{
		if(bulfon1==-1){
			fon1();
		}
		if(bulfon2==-1){
			fon2();
		}
		if(bulfon3==-1){
			fon3();
		}
		if(bulfon4==-1){
			fon4();
		}
		if(bulfon5==-1){
			fon5();
		}
		if(bulfon0==-1){
			fon0();	
		}
		
		icons();
		
		
		// Hover tests are skipped while the start menu is open, so presses meant for the menu do
		// not reach the icons underneath.
		if((x<xko+20)&(x>xko)&(y<yko+20)&(y>yko)&(buloknopusk == 0)){
			ankomp(); 
		}
		if(buldrawkomp==-1){
			drawkomp();
		}
		if((x<xso+20)&(x>xso)&(y<yso+20)&(y>yso)&(buloknopusk == 0)){
			anmail();
		}
		if(buldrawmail==-1){
			drawmail();
		}
		if((x<xpa+20)&(x>xpa)&(y<ypa+20)&(y>ypa)&(buloknopusk == 0)){
			ansetting();
		}
		if(buldrawsetting==-1){
			drawsetting();
		}
		// Windows are drawn in a fixed order, so the colour and cursor windows appear over the
		// control panel.
		if(buloknosetting==-1){
			oknosetting();
		}
		if(buloknocvet==-1){
			oknocvet();
		}
		if(buldrawoknocvet==-1){
			drawoknocvet(); 
		}
		if(buloknokursor==-1){
			oknokursor();
		}
		if((x<xmi+20)&(x>xmi)&(y<ymi+20)&(y>ymi)&(buloknopusk == 0)){
			anmause();
		}
		if(buldrawmause==-1){
			drawmause();
		}
		if((buloknopusk == 0)&(x<30)&(y>190)){
			anpusk();
		}
		if(buloknopusk==-1){
			oknopusk();
		}
		if(KP==Canvas.KEY_NUM0){
			info();
		}
		myclock();
		if((y>I.getHeight()-15)&(x>I.getWidth()-30)){
			data();
		}
		// The game runs its own loop and returns only after #. The desktop is then redrawn from
		// its stored state.
		if(bulgamearkanoid==-1){
			gamearkanoid();
		}
		if(bulpuskmenu2==-1){
			puskmenu2();
		}
		if(bulpuskmenugames==-1){
			puskmenugames();
		}
		if(buloknowallpaper==-1){
			oknowallpaper();
		}
		kursor();
		T.repaint();
		T.serviceRepaints();
	}while((KP!=12));
		
	}
	
	static public void base() {
		// Start state: plain background, every window closed, cursor centred, icons at x 10 and 30
		// pixels apart, colour 0,200,255, step 4. It then loads the images and enters index, so it
		// returns only when index ends.
		try {
			bulfon1=0;
			bulfon2 = 0;
			bulfon3 = 0;
			bulfon4 = 0;
			bulfon5 = 0;
			bulfon0 = -1;
			buloknopusk=0;
			buldrawkomp=0;
			buldrawmail=0;
			buldrawsetting=0;
			buldrawmause=0;
			buloknocvet=0;
			buloknowallpaper = 0;
			buldrawoknocvet=0;
			buloknokursor=0;
			bultehnocursor=0;
			bulgamearkanoid = 0;
			bulpuskmenu2=0;
			bulpuskmenugames=0;
			G.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			x=(I.getWidth()/2);
			y=(I.getHeight()/2);
			xocv=15;
			yocv=70;
			xko=10;
			yko=10;
			xso=10;
			yso=40;
			xpa=10;
			ypa=70;
			xmi=10;
			ymi=100;
			rf=0;
			gf=200;
			bf=255;
			s=4;
			// With sek at 0, the first myclock call reads the hour and minute.
			sek=0;
			win[1]=CalraRel.createImage("/kur.png","x");
			win[2]=CalraRel.createImage("/pusk.png","x");//иконка пуск
			win[3]=CalraRel.createImage("/puskMenu.png","x");
			win[4]=CalraRel.createImage("/comp.png","x");
			win[5]=CalraRel.createImage("/mail.png","x");
			win[6]=CalraRel.createImage("/seting.png","x");//иконка на раб столе
			win[7]=CalraRel.createImage("/muk.png","x");
			win[8]=CalraRel.createImage("/color.png","x");//оконакартинки
			win[9]=CalraRel.createImage("/puskMenu2.png","x");//кнопка 1 пуска
			win[10]=CalraRel.createImage("/kurs2.png","x");
			win[11]=CalraRel.createImage("/kursor.png","x");
			win[12]=CalraRel.createImage("/close.png","x");
			win[13]=CalraRel.createImage("/PuskMenugames.png","x");
			win[14]=CalraRel.createImage("/fon1.png","x");
			win[15]=CalraRel.createImage("/fon2.png","x");
			win[16]=CalraRel.createImage("/fon3.png","x");
			win[17]=CalraRel.createImage("/fon4.png","x");
			win[18]=CalraRel.createImage("/fon5.png","x");
			win[19]=CalraRel.createImage("/wallpaper.png","x");
			win[20]=CalraRel.createImage("/fon1demo.png","x");
			win[21]=CalraRel.createImage("/fon2demo.png","x");
			win[22]=CalraRel.createImage("/fon3demo.png","x");
			win[23]=CalraRel.createImage("/fon4demo.png","x");
			win[24]=CalraRel.createImage("/fon5demo.png","x");
		index(); 
		}catch(Throwable t){
		// Any failure, checked or not, is passed on unwrapped through rethrow.
		throw rethrow(t);
		}
	}
	
	/**
	 * Zeroes the shared state and calls base, which runs the whole desktop. When base returns
	 * normally, destroyApp on FW.fw is called.
	 */
	static public void R() throws Exception{
		RNG = new Random();
		IC = new int[25];
		KC = 0;
		KP = 0;
		ch = 0;
		min = 0;
		sek = 0;
		s = 0;
		rf = 0;
		gf = 0;
		bf = 0;
		xko = 0;
		yko = 0;
		xpa = 0;
		ypa = 0;
		xmi = 0;
		ymi = 0;
		umi = 0;
		x = 0;
		y = 0;
		xocv = 0;
		yocv = 0;
		xcv = 0;
		ycv = 0;
		xku = 0;
		yso = 0;
		xso = 0;
		mx = 0;
		my = 0;
		win = new Image[25];
		// IC[0] is the loop counter. Every win slot gets a 1x1 image, so slot 0, which base never
		// loads, is not null.
		IC[0] = 0;
		do {
			win[IC[0]] = Image.createImage(1,1);
			IC[0] = IC[0] + 1;
		} while((IC[0]<25));
		time = 0;
		den = 0;
		mesyac = 0;
		god = 0;
		clock = new String();
		xpos = 0;
		ypos = 0;
		xposball = 0;
		yposball = 0;
		xmove = 0;
		ymove = 0;
		keyaction = 0;
		tecla = 0;
		bsize = 0;
		psize = 0;
		pstep = 0;
		vel = 0;
		buloknosetting = 0;
		buloknopusk = 0;
		bulpuskmenu2 = 0;
		bulpuskmenugames = 0;
		buloknocvet = 0;
		buloknokursor = 0;
		buloknowallpaper = 0;
		buldrawoknocvet = 0;
		bultehnocursor = 0;
		bulgamearkanoid = 0;
		buldrawkomp = 0;
		buldrawmail = 0;
		buldrawsetting = 0;
		buldrawmause = 0;
		bulfon0 = 0;
		bulfon1 = 0;
		bulfon2 = 0;
		bulfon3 = 0;
		bulfon4 = 0;
		bulfon5 = 0;
		
		base();
		FW.fw.destroyApp(true);
	}
	
  
// <Superclone>

    
  static public void staticClinitSuperClone()
  {
      CalraRel.classLoaded("x");
  }
    
  /**
   * Stores the key both as the held key and as the latched one for the polling loops.
   */
  public void __keyPressed(int key)
  {
      KP = key;
      KC = key;
  }
    
  /**
   * Forwards repeats to the CalraRel handler.
   */
  public void keyRepeated(int key)
  {
      calrarel.CalraRel.globalKeyRepeated(this,key);
  }
    
  public void __keyRepeated(int key)
  {
      super.__keyRepeated(key);
  }
    
  /**
   * Clears only the held key; KC keeps the last press until a reader zeroes it.
   */
  public void __keyReleased(int key)
  {
      KP = 0;
  }
    
  /**
   * Returns every static field to null or 0, which drops the images, the graphics and the canvas
   * references.
   */
  public static void staticSuperCleaningRoutine()
  {
      RNG=null;
        I=null;
        T=null;
        G=null;
        KC=0;
        KP=0;
        IC=null;
        ch=0;
        bf=0;
        bsize=0;
        buloknosetting=0;
        buloknopusk=0;
        buloknocvet=0;
        buldrawoknocvet=0;
        buldrawkomp=0;
        buldrawmail=0;
        buldrawmause=0;
        bulgamearkanoid=0;
        buldrawsetting=0;
        bulfon0=0;
        bulfon1=0;
        bulfon2=0;
        bulfon3=0;
        bulfon4=0;
        bulfon5=0;
        buloknokursor=0;
        bulpuskmenu2=0;
        buloknowallpaper=0;
        bulpuskmenugames=0;
        bultehnocursor=0;
        min=0;
        gf=0;
        den=0;
        clock=null;
        mesyac=0;
        god=0;
        keyaction=0;
        sek=0;
        s=0;
        rf=0;
        mx=0;
        my=0;
        psize=0;
        pstep=0;
        xko=0;
        umi=0;
        time=0;
        tecla=0;
        x=0;
        win=null;
        vel=0;
        xcv=0;
        yko=0;
        xpa=0;
        xmi=0;
        xku=0;
        xocv=0;
        xmove=0;
        y=0;
        xso=0;
        xpos=0;
        xposball=0;
        ycv=0;
        ypa=0;
        ymi=0;
        yocv=0;
        ymove=0;
        yso=0;
        ypos=0;
        yposball=0;
  }
    
//</Superclone>
  
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
  // At the call site T is inferred as RuntimeException, so a checked exception can pass without a
  // throws clause. The erased cast does nothing, so the original throwable is thrown as it is. The
  // declared return type lets callers write throw rethrow(t).
  throw (T) t; 
  }
  
}
