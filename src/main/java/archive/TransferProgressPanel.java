/*
 * Swing panel that draws transfer progress from Sample events delivered by its own
 * EventDispatchQueue, which calls handle on the event dispatch thread. handle dispatches by type
 * code (1 start, 2 measurement, 3 info, 4 pop, 5 reset) to update the label, byte counts, rate and
 * a stack of states, then repaints. paintComponent reads those fields and the top state to draw
 * either a text-only line or a bar with the remaining time.
 */
package archive;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.NumberFormat;
import java.util.Stack;

import javax.swing.JPanel;

/**
 * Represents a <code>Panel</code> that displays some statistic in the form of
 * a progress bar in response to an internal data transfer event being posted.
 * Posted events can represent transfer throughput statistics, start and stop
 * transfer transactions, or a manual reset whenever the user decides.
 * 
 */
public final class TransferProgressPanel extends JPanel implements EventHandler
{
	private NumberFormat numberFormat;
	
	/**
	 * The event queue that manages transfer events fired during
	 * the execution of an activity.
	 */
	public EventDispatchQueue dispatcher;
	
	/**
	 * Holds state codes pushed by start events; the top one picks the wording and the bar
	 * direction when painting, or 0 when the stack is empty.
	 */
	private Stack stateStack;
	
	private String label;
	
	private Font font;
	
	private long startTime;
	
	/**
	 * -1 means the total is unknown, so only a byte count is painted, with no bar.
	 */
	public long totalBytes = -1;	
	
	private long transferredBytes;
	
	double rate;
	
	private String rateUnit;
	
	/**
	 * Creates a transfer panel in an unstarted
	 * state.
	 */
	public TransferProgressPanel()
	{
		this.stateStack = new Stack();
		this.dispatcher = new EventDispatchQueue(this, true);

		this.numberFormat = NumberFormat.getNumberInstance();		
		this.font = new Font("SansSerif", Font.PLAIN, 9);
	}

	/**
	 * Posts a transfer start event to the dispatcher,
	 * without an event merger.
	 */
	public final void postEvent(int type, long rate)
	{
		// The rate argument becomes the event's position, which handling stores as totalBytes;
		// type becomes the pushed state.
		this.dispatcher.post(new TransferStartEvent(type, rate));
	}
	
	/**
	 * Handles a posted event and repaints the panel.
	 */
	@Override
	public final boolean handle(Sample sample)
	{
		switch (sample.getType())
		{
			case 1:
			{
				TransferStartEvent event = (TransferStartEvent) sample;
				this.stateStack.push(event.index);
				this.totalBytes = event.position;
				this.startTime = Time.currentTimeMillis();
				this.repaint();
			} break;

			case 2:
			{
				Measurement measurement = (Measurement) sample;
				// Each measurement's startTime field is added to the running byte count, so merged
				// measurements carry summed amounts.
				this.transferredBytes += measurement.startTime;
				this.rate = measurement.rate;
				
				// Scales the rate for display, e.g. 2048 becomes 2.0 with "KB/S"; a negative rate
				// clears the unit.
				if (this.rate < 0)
				{
					this.rateUnit = null;
				}
				else if (this.rate < 1024)
				{
					this.rateUnit = "B/S";
				}
				else if (this.rate < 1024 * 1024)
				{
					this.rate /= 1024;
					this.rateUnit = "KB/S";
				}
				else
				{
					this.rate /= (1024 * 1024);
					this.rateUnit = "MB/S";
				}
				this.repaint();
			} break;
			
			case 3:
			{
				TransferInfoEvent info = (TransferInfoEvent) sample;
				this.label = info.label;
				this.transferredBytes = info.initial;
				this.totalBytes = info.total;
				this.rateUnit = null;
				this.repaint();
			} break;

			case 4:
			{
				if (!this.stateStack.isEmpty())
				{
					this.stateStack.pop();

					// Counts reset only when the outermost state is popped; a pop on an empty
					// stack neither changes nor repaints.
					if (this.stateStack.isEmpty())
					{
						this.totalBytes = -1;
						this.transferredBytes = 0;
					}
					this.repaint();
				}
			} break;

			case 5:
			{
				this.label = null;
				this.totalBytes = -1;
				// A transferredBytes of -1 makes paintComponent draw only the frame.
				this.transferredBytes = -1;
				this.repaint();
			} break;
		}

		return true;
	}

	@Override
	public final void paintComponent(Graphics g)
	{
		int width = getWidth();
		int height = getHeight();

		g.setColor(getBackground());
		g.fillRect(0, 0, width, height);

		g.setColor(Color.LIGHT_GRAY);
		g.drawRect(0, 0, width - 1, height - 1);

		g.setFont(this.font);

		FontMetrics metrics = g.getFontMetrics();
		int offsetY = metrics.getHeight();
		// The top text line is one font height tall; the bar area fills the rest below it.
		int stackHeight = height - (offsetY + 2);

		g.setColor(Color.DARK_GRAY);
		g.drawRect(0, offsetY + 2, width - 1, stackHeight - 1);

		int state = this.stateStack.isEmpty() ? 0 : ((Integer) this.stateStack.peek()).intValue();

		if (this.transferredBytes != -1)
		{
			if (this.totalBytes == -1)
			{
				switch (state)
				{
					case 2:
					{
						g.setColor(Color.black);
						g.drawString("RECV: " + DataSizes.formatBytes(this.transferredBytes), 2, offsetY - metrics.getDescent() + 1);
					} break;

					case 1:
					{
						g.setColor(Color.black);
						g.drawString("SEND: " + DataSizes.formatBytes(this.transferredBytes), 2, offsetY - metrics.getDescent() + 1);
					} break;
	
					case 3:
					{
						g.setColor(Color.black);
						g.drawString(String.valueOf(this.transferredBytes), 2, offsetY - metrics.getDescent() + 1);
					} break;
				}
				
				return;
			}
			
			// The bar covers the transferred fraction of the width, capped at width - 2, e.g. 50
			// of 200 bytes on a 100-pixel panel gives 25.
			int rectWidth = ((int)((((double)this.transferredBytes) / this.totalBytes) * width));
			if (rectWidth >= width - 2)
			{
				rectWidth = width - 2;
			}

			int offset = 0;
			// States 1 and 3 grow the bar from the left edge; other states anchor it to the right
			// edge.
			if (state == 1 || state == 3)
			{
				offset = 1;
			}
			else
			{
				offset = (width - rectWidth) - 1;	
			}
			
			g.setColor(Color.GRAY);
			g.fillRect(offset, offsetY + 3, rectWidth, stackHeight - 2);
			
			this.numberFormat.setMinimumIntegerDigits(2);
			this.numberFormat.setMaximumIntegerDigits(6);

			String remaining = null;
			if (this.transferredBytes > 0)
			{
				long now = Time.currentTimeMillis();
				long elapsed = (now - this.startTime);
				double loaded = transferredBytes;

				// Remaining time extrapolates the elapsed time at the rate so far, e.g. 25 of 100
				// bytes after 10 s gives 3 × 10 s = 30 s.
				double normalizedRemaining = ((double)(totalBytes - transferredBytes) / loaded);
				long actualRemaining = (long) (normalizedRemaining * elapsed);
				TimeSpan span = TimeSpan.fromMillis(actualRemaining);

				remaining = "remaining: ";
				if (span.days > 0)
				{
					remaining += span.days + " ";
				}
				remaining += this.numberFormat.format(span.hours) + ":" + this.numberFormat.format(span.minutes) + ":" + this.numberFormat.format(span.seconds);
			}
	
			String value;
			
			switch (state)
			{
				case 1:
				case 2:
				{
					this.numberFormat.setMaximumFractionDigits(2);
					
					value = this.numberFormat.format(this.rate) + " " + this.rateUnit;
					
					g.setColor(Color.black);
					
					// In states 1 and 2 no text is drawn until some bytes have arrived, since
					// remaining stays null.
					if (remaining != null)
					{
						g.drawString(remaining + " [" + value + "]", 2, offsetY - metrics.getDescent() + 1);
					}
					
				} break;

				case 3:
				{
					g.setColor(Color.black);
					
					value = this.transferredBytes + "/" + this.totalBytes;
					
					if (this.label != null)
					{
						value = this.label + ": " + value;
					}
					
					if (remaining != null)
					{
						value = value + ", " + remaining;
					}
					
					g.drawString(value, 2, offsetY - metrics.getDescent() + 1);
				} break;
			}
		}
	}
}
