/*
 * Runs the emulator front end as a FakeMIDlet: startApp builds a Z80 canvas, gives it the menu and
 * this listener, and loads ROM "/1". Every menu action arrives in commandAction, which first
 * offers it to CalraRel. It then changes fields of the shared z80 object, usually between z80stop
 * and z80start. The help form, the alerts and the numeric text box all return to the z80 canvas
 * through textok, textcancel or textfind.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public class Main extends FakeMIDlet implements CommandListener {
	/**
	 * True selects the English labels and help text, false selects the Russian ones; it is read
	 * wherever labels or text are built.
	 */
	boolean feng = false;
	Z80 z80;
	FakeDisplay display;
	Thread thread;
	TextBox textbox;
	Form form;
	Alert alert;
	/**
	 * Set by getnumber and read when textfind is confirmed; values other than 1 and 4 make the
	 * confirm do nothing but return to the canvas.
	 */
	int mode = 0; //rom number (1) or fps (4)
	String snumber = "1"; //rom file name
	Command comnew;
	Command comload;
	Command comsave;
	Command comkey;
	Command comhelp;
	Command comexit;
	Command comrot;
	Command comsize;
	Command comfps;
	Command comint;
	Command comstep;
	Command comopt;
	Command comeng;
	Command comreset;
	Command compause;
	Command textok = new Command("OK", Command.OK, 0);
	/**
	 * commandAction compares commands by identity, so these single instances must be the ones
	 * added to the dialogs.
	 */
	Command textfind = new Command("O", Command.OK, 0);
	Command textcancel = new Command("Cancel", Command.CANCEL, 1);
	String helpmsg = "ZX Spectrum эмулятор.\n" +
					 "Для установки новых игр .Z80 переименуйте их в 1,2,3 и т.д. и запакуйте в .Jar файл (это обычный Zip). Если нужно исправьте в .Jad файле новую длину .Jar файла.\n" +
					 "Кнопка * для переключения дополн.клав. и отмены прогр.кл.\n" +
					 "Символы: <>^_ экран вл/впр/вв/вниз, =Enter, ~CapsLock, |Shift(на 8).\n" +
					 "Сайт программы http://zxemulator.example\n" +
					 "mail: author@mail.example";
	String helpmsgen = "ZX Spectrum emulator.\n" +
					   "Rename .Z80 games to 1,2,3,... and Zip it to .Jar file. " +
					   "Correct .Jar file size in .Jad file if needed. " +
					   "Use * for alternate keyboard and cancel key redefine.\n" +
					   "<>^_ screen l/r/up/dn, =Enter, ~CapsLock, |Shift(on 8). Last version\nhttp://zxemulator.example\nmail: author@mail.example";
	static
		{
		CalraRel.classLoaded("Main");
		}
	public  void startApp()
		{
		display = FakeDisplay.getDisplay(this);
		// z80 must exist before mainmenu, because mainmenu adds its commands to it;
		// mainmenu(false) gives a "Pause" label.
		z80 = new Z80(this);
		mainmenu(false);
		z80.setCommandListener(this);
		display.setCurrent(z80);
		z80.loadROM("/1");
		}
	public void help()
		{
		form = new Form("ZXPlay 0.1 Help");
		form.append(feng ? helpmsgen : helpmsg);
		form.addCommand(textok);
		form.setCommandListener(this);
		display.setCurrent(form);
		}	
	public void warn(String title, String msg)
		{
		alert = new Alert(title, msg, null, AlertType.INFO);              
		alert.setTimeout(1000);
		alert.addCommand(textok);
		alert.setCommandListener(this);
		display.setCurrent(alert);
		}	
	public void getnumber(String title, int type)
		{
		mode = type;
		// Limited to two numeric characters, so ROM numbers and FPS values go up to 99.
		textbox = new TextBox(title, snumber, 2, TextField.NUMERIC);
		textbox.addCommand(textfind);
		textbox.addCommand(textcancel);
		textbox.setCommandListener(this);
		display.setCurrent(textbox);
		}
	public void pauseApp()
		{
		}
	/**
	 * Cancels the repaint timer before dropping it, and calls savep before screen, mem and zx are
	 * nulled.
	 */
	public void exit()
		{
		this.z80.timerrepaint.cancel();
		this.z80.timerrepaint = null;
		this.z80.savep();
		this.z80.screen = null;
		this.z80.mem = this.z80.zx = null;
		destroyApp(true);
		}
	public void destroyApp(boolean unconditional)
		{
		notifyDestroyed();
		}
	/**
	 * Command labels cannot change after construction, so a new pause command replaces the old
	 * one; stop true gives "Pause" and false gives "Resume". Priority 15 puts it after the main
	 * items.
	 */
	void cmpause(boolean remove, boolean stop)
		{
		if( remove )
			z80.removeCommand(compause);
		compause = new Command(feng ? (stop ? "Pause" : "Resume") : (stop ? "Пауза" : "Продолжить"), Command.SCREEN, 15);
		z80.addCommand(compause);
		}
	/**
	 * remove is true only on a rebuild after a language switch; all fourteen commands are then
	 * replaced with labels in the new language.
	 */
	void mainmenu(boolean remove)
		{
		if( remove )
			{
			z80.removeCommand(comnew);
			z80.removeCommand(comload);
			z80.removeCommand(comsave);
			z80.removeCommand(comkey);
			z80.removeCommand(comhelp);
			z80.removeCommand(comexit);
			z80.removeCommand(comrot);
			z80.removeCommand(comsize);
			z80.removeCommand(comfps);
			z80.removeCommand(comint);
			z80.removeCommand(comstep);
			z80.removeCommand(comopt);
			z80.removeCommand(comeng);
			z80.removeCommand(comreset);
			}
		comnew = new Command(feng ? "New game" : "Новая игра", Command.SCREEN, 1);
		comload = new Command(feng ? "Load" : "Загрузить", Command.SCREEN, 2);
		comsave = new Command(feng ? "Save" : "Сохранить", Command.SCREEN, 3);
		comkey = new Command(feng ? "Keyboard" : "Клавиши", Command.SCREEN, 4);
		comexit = new Command(feng ? "Exit" : "Выход", Command.SCREEN, 5);
		comhelp = new Command(feng ? "Help" : "Помощь", Command.SCREEN, 6);
		comrot = new Command(feng ? "Rotate" : "Поворот", Command.SCREEN, 7);
		comsize = new Command(feng ? "Small" : "Масштаб", Command.SCREEN, 8);
		comfps = new Command("FPS", Command.SCREEN, 9);
		comint = new Command(feng ? "Key interrupt" : "Опрос кл", Command.SCREEN, 10);
		comstep = new Command(feng ? "Screen step" : "Шаг экрана", Command.SCREEN, 11);
		comopt = new Command(feng ? "Optimization" : "Оптимизация", Command.SCREEN, 12);
		comeng = new Command(feng ? "Русский" : "ENGLISH", Command.SCREEN, 13);
		comreset = new Command("Reset", Command.SCREEN, 14);
		z80.addCommand(comnew);
		z80.addCommand(comload);
		z80.addCommand(comsave);
		z80.addCommand(comkey);
		z80.addCommand(comhelp);
		z80.addCommand(comexit);
		z80.addCommand(comrot);
		z80.addCommand(comsize);
		z80.addCommand(comfps);
		z80.addCommand(comint);
		z80.addCommand(comstep);
		z80.addCommand(comopt);
		z80.addCommand(comeng);
		z80.addCommand(comreset);
		// The first build always shows "Pause"; a rebuild takes the label from the current
		// znostop.
		cmpause(remove, remove ? this.z80.znostop : true);
		}
	/**
	 * Clears the screen buffer before rotate and size changes.
	 */
	void cls()
		{
		for(int i = 0; i < z80.screenlength; i++) z80.screen[i] = 0;
		}

	void showzxkey(Graphics g)
		{
		int center = z80.width >>1, y, i;
		g.setColor(0xffffff);
		g.fillRect(0, 0, z80.width, z80.height);
		g.setColor(0x000000);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString(feng ? "for key(*exit)" : "для клав.(*exit)", 16, 0, Graphics.TOP | Graphics.LEFT);
		i = 0;
		// The height is split into a title row and ten key rows; for a height of 208, deltay is
		// 18, so the rows sit at y = 18 through 180.
		z80.deltay = z80.height / 11;
		for(y = z80.deltay; i < 10; ++i, y += z80.deltay)
			g.drawString(Integer.toString(i) + " = " + new String(z80.key, z80.key[z80.altkey + i] + 44, 1),
						 0, y, Graphics.TOP | Graphics.LEFT);
		// redefined keys: a count followed by (key, symbol) pairs
		y = z80.deltay;
		i = 0;
		// This slot holds the count of redefined pairs; each pair advances index by two, to a key
		// number and a symbol offset, and at most ten are drawn in the right column.
		int index = z80.altkey + 10;
		for(int count = z80.key[index]; count > 0 && i < 10; --count, ++i, y += z80.deltay)
			g.drawString(Integer.toString(z80.key[++index]) + " = " + new String(z80.key, z80.key[++index] + 44, 1),
						 center, y, Graphics.TOP | Graphics.LEFT);
		}
	/**
	 * Rows 1–6 have four columns each, giving values 0–23, and rows 7–9 have five, giving 24–38.
	 * For example, y=7, x=3 gives 26 and y=2, x=5 gives 4. Any other y returns 0.
	 */
	byte getkeyval(int y, int x)
		{
		int val = 0;
		switch(y)
			{
			case 7:
			case 8:
			case 9:     val = 24 + (y - 7) * 5 + (x - 1) % 5;
						break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:     val = (y - 1) * 4 + (x - 1) % 4;
						break;
			// For example, y=0, x=1 gives 24 + 15 + 0 = 39.
			case 0:     val = 24 + (10 - 7) * 5 + (x - 1) % 5; //0 is handled as row 10
						break;
			}
		return (byte)val;
		}
	public void commandAction(Command c, Displayable d)
		{
		// CalraRel gets the command first; if it reports the command handled, nothing below runs.
		if(!calrarel.CalraRel.previewCommandAction(this, c, d))
			if( c == comnew )
				getnumber(feng ? "ROM number:" : "ROM номер:", 1);
			else if( c == comload )
				{
				z80.z80stop();
				// The ROM is loaded only when no memory image is present yet.
				if( z80.mem == null )
					z80.loadrom();
				z80.z80start(true);
				}
			else if( c == comsave )
				{
				if( z80.mem != null )
					{
					z80.z80stop();
					// 128 mode saves zx with 0, otherwise mem is saved with 81920.
					z80.saveZ80(z80.fz128 ? z80.zx : z80.mem, z80.fz128 ? 0 : 81920);
					z80.z80start(false);
					}
				}
			else if( c == comkey )
				{
				z80.z80stop();
				z80.fyesno = 1;
				// serviceRepaints forces the pending repaint to finish before the command returns.
				z80.repaint();z80.serviceRepaints();
				}
			else if( c == comhelp )
				help();
			else if( c == comexit )
				{
				exit();
				}
			else if( c == comrot )
				{
				cls();
				// Cycles through four states of (frotate, fzxrotate): (F,F), then (F,T), then
				// (T,F), then (T,T), then back to (F,F).
				if( z80.fzxrotate )
					{
					z80.frotate = !z80.frotate;
					z80.fzxrotate = false;
					}
				else
					z80.fzxrotate = true;
				}
			else if( c == comsize )
				{
				cls();
				z80.fzxsmall = !z80.fzxsmall;
				}
			else if( c == comfps )
				getnumber(feng ? "Enter FPS:" : "Введите FPS:", 4);
			else if( c == comint )
				{
				// Doubles through 1, 2, 4, 8 and 16; doubling 16 gives 32, which wraps to 1. With
				// mhz at 4, tstatesPerInterrupt becomes 40000.
				z80.mhz <<= 1;
				if( z80.mhz > 16 )
					z80.mhz = 1;
				warn(feng ? "Key interrupt" : "Опрос клавиатуры", Integer.toString(z80.mhz));
				z80.tstatesPerInterrupt = 10000 * z80.mhz;
				}
			else if( c == comstep )
				{
				// Cycles the step through 1 to 4.
				++z80.zstep;
				if( z80.zstep > 4 )
					z80.zstep = 1;
				}
			else if( c == comopt )
				{
				z80.ldir = !z80.ldir;
				// The alert reads "Off" when ldir is true.
				warn(feng ? "Optimize" : "Оптимизация", z80.ldir ? "Off" : "On");
				}
			else if( c == comeng )
				{
				feng = !feng;
				mainmenu(true);
				}
			else if( c == comreset )
				{
				z80.z80stop();
				// Clearing mem and setting fz128 makes loadrom start from a fresh state.
				z80.mem = null;
				z80.fz128 = true;
				z80.loadrom();
				z80.z80start(false);
				}
			else if( c == compause )
				{
				if( z80.znostop )
					z80.z80stop();
				else
					z80.z80start(false);
				// Reads znostop after the toggle, so the new label and the pause alert follow the
				// new state.
				cmpause(true, z80.znostop);
				if( !z80.znostop )
					warn("", feng ? "Pause" : "Пауза");
				}
			else if( c == textok )
				{
				display.setCurrent(z80);
				}
			else if( c == textcancel )
				{
				display.setCurrent(z80);
				}
			else if( c == textfind )
				{
				// An empty entry changes nothing and only returns to the canvas.
				if( textbox.getString().length() > 0 )
					{
					switch( mode )
						{
						case 1: //rom number
							snumber = textbox.getString();
							z80.z80stop();
							z80.loadROM("/" + snumber);
							break;
						case 4: //fps
							// A lone minus sign is no number and changes nothing.
							try
								{
								z80.fps = Integer.parseInt(textbox.getString());
								}
							catch( NumberFormatException e )
								{
								break;
								}
							// For example, "-5" parses to -5 and "0" to 0; both are raised to 1,
							// and the restart applies the new rate.
							if( z80.fps <= 0 )
								z80.fps = 1;
							z80.z80stop();
							z80.z80start(false);
							break;
						}
					}
				display.setCurrent(z80);
				}
		}
	public static void staticClinitSuperClone()
		{
		CalraRel.classLoaded("Main");
		}

	public static void staticSuperCleaningRoutine()
		{
		}
}
