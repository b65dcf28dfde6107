/*
 * Stand-in for a sound device, which this machine does not have (without one, AudioSystem.getLine
 * for a Clip fails). A Java Sound MixerProvider, registered in META-INF/services, whose mixer hands
 * out a silent Clip that keeps time. It answers only the Java Sound calls of MicroEmulator's
 * SampledAudioPlayer that DROS's player reaches: AudioSystem.getLine for a Clip, then the Clip's
 * open(AudioInputStream), addLineListener, start, stop, getMicrosecondPosition,
 * setMicrosecondPosition, flush and close (not loop, which only setLoopCount calls). Like a device's
 * Clip it tells its listeners STOP, from another thread, when stopped or at the end.
 */
package calrarel.sound;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider
	{
	static final Mixer.Info INFO = new Mixer.Info("Silent", "calrarel", "Stand-in for a sound device", "1") {};

	public Mixer.Info[] getMixerInfo()
		{
		return new Mixer.Info[] { INFO };
		}
	public Mixer getMixer(Mixer.Info info)
		{
		if( info != null && info != INFO )
			throw new IllegalArgumentException();
		return (Mixer) stand(Mixer.class, (mixer, method, args) -> {
			if( method.getName().equals("isLineSupported") )
				return ((Line.Info) args[0]).getLineClass() == Clip.class;
			// One line, as a mixer that does not mix: Java Sound takes a device's mixer first.
			if( method.getName().equals("getMaxLines") )
				return 1;
			if( method.getName().equals("getLine") )
				return stand(Clip.class, new SilentClip());
			throw new UnsupportedOperationException(method.getName());
		});
		}
	static Object stand(Class<?> type, InvocationHandler handler)
		{
		return Proxy.newProxyInstance(SilentMixerProvider.class.getClassLoader(), new Class<?>[] { type }, handler);
		}

	/** The clip's state: its length and position in microseconds, and when it started (-1: stopped). */
	static class SilentClip implements InvocationHandler
		{
		final Vector<LineListener> listeners = new Vector<LineListener>();
		long length, position, started = -1;
		int runs;

		public synchronized Object invoke(Object clip, Method method, Object[] args) throws Exception
			{
			switch( method.getName() )
				{
				case "open":
					AudioFormat format = ((AudioInputStream) args[0]).getFormat();
					length = (long) (((AudioInputStream) args[0]).getFrameLength() * 1000000L / format.getFrameRate());
					return null;
				case "addLineListener":
					listeners.add((LineListener) args[0]);
					return null;
				case "start":
					if( started < 0 )
						run(clip);
					return null;
				case "stop":
					if( started >= 0 )
						{
						position = position();
						started = -1;
						runs++;
						new Thread(() -> tell(clip)).start();
						}
					return null;
				case "getMicrosecondPosition":
					return position();
				case "setMicrosecondPosition":
					position = Math.min((Long) args[0], length);
					if( started >= 0 )
						run(clip);
					return null;
				case "flush":
					return null;
				case "close":
					started = -1;
					runs++;
					return null;
				}
			throw new UnsupportedOperationException(method.getName());
			}
		long position()
			{
			return started < 0 ? position : Math.min(length, position + (System.nanoTime() - started) / 1000);
			}
		/** Plays from the position: a thread waits out the rest and, unless stopped meanwhile, ends the clip. */
		void run(Object clip)
			{
			started = System.nanoTime();
			int run = ++runs;
			long rest = length - position;
			new Thread(() -> {
				try
					{
					Thread.sleep(rest / 1000);
					}
				catch( InterruptedException e )
					{
					}
				synchronized( this )
					{
					if( run != runs )
						return;
					position = length;
					started = -1;
					}
				tell(clip);
			}).start();
			}
		/** As Java Sound's event dispatcher does, a listener's failure does not reach the line. */
		void tell(Object clip)
			{
			for( LineListener listener : listeners.toArray(new LineListener[0]) )
				try
					{
					listener.update(new LineEvent((Line) clip, LineEvent.Type.STOP, AudioSystem.NOT_SPECIFIED));
					}
				catch( Throwable t )
					{
					}
			}
		}
	}
