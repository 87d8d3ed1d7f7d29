/*
 * Runs an interactive fractal viewer whose on-screen image is a 4×4 grid of worker threads, each
 * rendering one 256×192 block of the current view rectangle. main builds the colour palettes,
 * picks a fractal and starts all sixteen workers, then hands window creation to the Swing event
 * thread. Panning, zooming and reloading change the shared fractal's view and then reassign block
 * rectangles through calc_block, which raises RESET_FLAG for the worker. Saving writes a JPEG and
 * appends a 32-byte-aligned record of the fractal's state, and open scans a file for that record
 * and restores it.
 */
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.SwingUtilities;

class fractalapp implements Runnable
{
	/**
	 * Resource name, relative to this class, from which the panel reads the thumbnail menu
	 * records.
	 */
	static String thumbnail_filename="thumbnails";

	static int block_width=256;
	static int block_height=192;

	/**
	 * Each flag is a distinct bit, so the flags combine with | and are tested with &, as the
	 * workers' flags field does.
	 */
	static int STOP_FLAG=        1;
	static int PAINT_FLAG=       2;
	static int DONE_FLAG=        4;
	static int RESET_FLAG=       8;
	static int DOUBLE_MAX_ITER_FLAG=  16;

	static abstract_fractalc fractal;
	/**
	 * Indexed [column][row]: the first index selects the horizontal quarter of the view and the
	 * second the vertical quarter, matching calc_block(x, y).
	 */
	static fractal_thread image_block[][];

	static fractalmainwindowc fractalmainwindow;
	static Colors_windowc Colors_window;

	/**
	 * Base-2 log of palette's current length; update_palette grows the array when needed but never
	 * shrinks it.
	 */
	static int ALLOC_PALETTE_SIZE=8;
	static int[] palette;
	static int[] palette256;
	/**
	 * Per-channel frequency and phase for red, green and blue; read by get_color_hue_value and
	 * also stored in saved files and thumbnail records.
	 */
	static short[] color_hue_freq = new short[]{1,1,1};
	static short[] color_hue_phase = new short[]{0,10,20};
	/**
	 * True while the thumbnail menu is shown; open clears it.
	 */
	static boolean menu_mode=true;
	// magic header marking the fractal data appended to a saved image file
	static int fractal_info_id[] = new int[]
	{
		713045539
		,657324493
		,355472293
		,961271078
		,-1030162707
		,-613333504
		,-330822319
		,-655859188
	};



	public static void main(String[] args)
	{
		palette=new int[1<<ALLOC_PALETTE_SIZE];
		palette256=new int[256];//in-menu
		update_palette256();
		fractal=abstract_fractalc.get_new_fractal(1400000008);

		// Block ids run column-first, so block [i][j] gets id i+j*4, for example [2][1] gets 6.
		image_block=new fractal_thread[4][4];
		for(int i=0;i<4;i++)
		{
			for(int j=0;j<4;j++)
			{
				image_block[i][j]=new fractal_thread();
				image_block[i][j].id=i+j*4;
				image_block[i][j].new_width=block_width;
				image_block[i][j].new_height=block_height;
				image_block[i][j].start();
			}
		}

		// The windows are created on the event dispatch thread, through run, after the workers are
		// already started.
		SwingUtilities.invokeLater(new fractalapp());
	}

static void new_fractal(int fractaltypedelta, long seed)
{
		// Fractal type codes are offsets from 1400000000; an unknown code yields null and leaves
		// the current fractal in place.
		abstract_fractalc loaded_fractal=abstract_fractalc.get_new_fractal(1400000000+fractaltypedelta);
		if(loaded_fractal!=null)
		{
		fractal=loaded_fractal;
		fractal.random(seed);
		recalc();
		}
}

	public void run()
	{
		//This method will be called from the Event Dispatching thread.

   	// Create our application window
   	fractalmainwindow = new fractalmainwindowc();
	
   	Colors_window = new Colors_windowc();
	}



	static void open_dialog()
	{
		FileDialog fd = new FileDialog(fractalmainwindow, "load fractal", FileDialog.LOAD);
		fd.show();
		String filename = fd.getDirectory() + fd.getFile();
		if (fd.getFile() != null)
		{
			try
			{
				open(filename);		
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}







	static void open(String filename) throws IOException
	{
		DataInputStream f=new DataInputStream(new BufferedInputStream(new FileInputStream(filename)));

		long filesize=new File(filename).length();
		long p=0;

		// Each pass consumes exactly 32 bytes (eight ints), so it only checks positions that are
		// multiples of 32, which is where save aligns the header.
		while(p<filesize)
		{

			boolean cont=true;
			for(int j=0;j<8;j++)
			{
					int b=f.readInt();
					if(fractal_info_id[j]!=b)
					{
						cont=false;
					}
			}
			if(!cont)
			{
				p+=32;
				continue;
			}
			{
				// The fields below are read in the exact order save writes them; any change to one
				// side must be made to the other.
				abstract_fractalc loaded_fractal=abstract_fractalc.get_new_fractal(f.readInt());
				if(loaded_fractal!=null)
				{
				fractal=loaded_fractal;
				f.readInt();
				f.readInt();
				f.readInt();
				f.readInt();
				f.readInt();
				f.readInt();
				f.readInt();
				// Length of an optional extended header, skipped byte by byte so that later fields
				// stay aligned.
				int j=f.readInt();
				for(int i=0;i<j;i++)
				{
					f.readByte();
				}
				fractal.mode=f.readShort();
				// Only the lowest bit of the stored mode is kept.
				fractal.mode&=1;
				fractal.max_iter_pow2=f.readShort();
				fractal.view_x_m=f.readDouble();
				fractal.view_w_m=f.readDouble();
				fractal.view_y_m=f.readDouble();
				fractal.view_h_m=f.readDouble();

				fractal.view_x=f.readDouble();
				fractal.view_w=f.readDouble();
				fractal.view_y=f.readDouble();
				fractal.view_h=f.readDouble();

				for(j=0;j<3;j++)
				{
					color_hue_freq[j]=f.readShort();
					color_hue_phase[j]=f.readShort();
				}
				fractal.read(f);
				}
			// Stops after the first matching header, whether or not its type code was recognised.
			break;
			}
		
		}
			f.close();
			menu_mode=false;
			
		Colors_window.update_spinboxes();
		recalc();
		return;

	}








	static void writeJpegFile(RenderedImage image, File file, float quality)
	{
		try
		{ 
			ImageWriter writer = null;
			// Uses the first registered JPEG writer, with explicit compression so that the quality
			// value (0 to 1) takes effect.
			Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName("jpg");
			if (iter.hasNext())
			{
				writer = iter.next();
			}
			ImageOutputStream ios = ImageIO.createImageOutputStream(file);
			writer.setOutput(ios);
			ImageWriteParam iwparam = new JPEGImageWriteParam(null);
			iwparam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT); 
			iwparam.setCompressionQuality(quality);
			writer.write(null, new IIOImage(image, null, null), iwparam);
	
			ios.flush();
			writer.dispose();
			ios.close();
		} 
		catch (IOException ex)
		{
		}
	}




	static void save_dialog()
	{   
		FileDialog fd = new FileDialog(fractalmainwindow, "save fractal", FileDialog.SAVE);
		fd.show();
		String filename = fd.getDirectory() + fd.getFile();
		if (fd.getFile() != null)
		{
			try
			{
				save(filename);		
			} 
			catch (Exception e)
			{
				System.out.println(e.getMessage());
			}
		}
	}










	static void save(String filename) throws IOException
	{
		BufferedImage bi=new BufferedImage(1024, 768, BufferedImage.TYPE_INT_RGB);
		Graphics g=bi.getGraphics();
		// Renders every block at full size regardless of paint flags; 1024×768 equals four 256×192
		// blocks in each direction.
		fractalmainwindow.fractalmainpanel.paint(g, true);

		File file=new File(filename);
		ImageIO.write(bi, "JPG", file);
		long p=file.length();

		// Opened in append mode, so the fractal record follows the JPEG data and image viewers
		// still read the file as a JPEG.
		DataOutputStream f=new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filename, true)));

			System.out.println("p:"+p);
		// Pads with zero bytes up to the next multiple of 32 so that open's 32-byte scan lands on
		// the header; for a 50000-byte JPEG, 16 zeros bring the length to 50016.
		while((p&0x1F)!=0)
		{
			f.writeByte(0);
			p++;
		}


			
		for(int i=0;i<8;i++)
		{
			f.writeInt(fractal_info_id[i]);
		}
			f.writeInt(fractal.get_fractal_type());
			f.writeInt(0);
			f.writeInt(0);
			f.writeInt(0);
			f.writeInt(0);
			f.writeInt(0);
			f.writeInt(0);
			f.writeInt(0);
		
			f.writeInt(0);// no extended header in this version yet

			f.writeShort(fractal.mode);
			f.writeShort(fractal.max_iter_pow2);

			f.writeDouble(fractal.view_x_m);
			f.writeDouble(fractal.view_w_m);
			f.writeDouble(fractal.view_y_m);
			f.writeDouble(fractal.view_h_m);

			f.writeDouble(fractal.view_x);
			f.writeDouble(fractal.view_w);
			f.writeDouble(fractal.view_y);
			f.writeDouble(fractal.view_h);

			for(int i=0;i<3;i++)
			{
				f.writeShort(color_hue_freq[i]);
				f.writeShort(color_hue_phase[i]);
			}

			fractal.write(f);
			f.close();
	}



 	static void update_palette256()
	{
		palette256[0]=0xFF000000;
		for(int i=1;i<256;i++)
		{
			// i<<8 spreads indices 1..255 over the 16-bit colour input range, 256..65280; entry 0
			// stays opaque black.
			palette256[i]=get_color32(i<<8);
		}
	}


 	static void update_palette()
	{
		int max_iter_pow2=fractal.max_iter_pow2;
		// The palette is capped at 2^16 entries, the full range of the colour input.
		if(max_iter_pow2>16)
		{
			max_iter_pow2=16;
		}

		if(max_iter_pow2>ALLOC_PALETTE_SIZE)
		{
			ALLOC_PALETTE_SIZE=max_iter_pow2;
			palette=new int[1<<max_iter_pow2];
		}
	
		palette[0]=0xFF000000;
		for(int i=1;i<(1<<max_iter_pow2);i++)
		{
			// The shift spreads the entries over 0..65535; with max_iter_pow2 of 10 there are 1024
			// entries, and entry i uses input i<<6.
			palette[i]=get_color32(i<<(16-max_iter_pow2));
		}
		// The panel indexes this palette with (value+32768)>>(16-PALETTE_SIZE), so both sizes have
		// to agree.
		fractalmainpanelc.PALETTE_SIZE=max_iter_pow2;
	}



	static int get_color32(int r)
	{
		int g;
		int b;
		if(r==0)
		{
			// Returns 0, a zero-alpha colour, rather than the opaque black that both palettes
			// place at index 0.
			return 0;
		}

        b=get_color_hue_value(r, 2);
        g=get_color_hue_value(r, 1);
        r=get_color_hue_value(r, 0);
        return 0xFF000000+(r<<16)+(g<<8)+b;
	}


	static int get_color_hue_value(int value, int i)
	{
		// 127*(1-cos) gives a channel value from 0 to 254; one cycle spans 65536/freq input units,
		// and a phase of 10 shifts it by 10240 units, about 0.16 of a cycle.
		return (int)(127*(1-Math.cos((value*(double)color_hue_freq[i]+color_hue_phase[i]*4*256)*Math.PI*2/65536)));
	}




	static void move_up()
	{
		// The three swaps move each row down by one and carry the old bottom row to row 0, where
		// it is reused for the newly exposed strip.
		for(int i=3;i>=1;i--)
		{
			for(int j=0;j<4;j++)
			{
				fractal_thread temp=image_block[j][i];
				image_block[j][i]=image_block[j][i-1];
				image_block[j][i-1]=temp;
				image_block[j][i].flags|=PAINT_FLAG;
			}
		}

		// A one-row shift moves the view by exactly a quarter of its height, since each row covers
		// view_h/4.
		double dy=fractal.view_h/4;
		fractal.view_y-=dy;
		for(int j=0;j<4;j++)
		{
			// Flags are cleared first so that only RESET_FLAG, set by calc_block, marks the reused
			// blocks.
			image_block[j][0].flags=0;
			calc_block(j, 0);
		}
	}




	static void move_down()
	{
		for(int i=0;i<3;i++)
		{
			for(int j=0;j<4;j++)
			{
				fractal_thread temp=image_block[j][i];
				image_block[j][i]=image_block[j][i+1];
				image_block[j][i+1]=temp;
				image_block[j][i].flags|=PAINT_FLAG;
			}
		}

		double dy=fractal.view_h/4;
		fractal.view_y+=dy;
		for(int j=0;j<4;j++)
		{
			image_block[j][3].flags=0;
			calc_block(j, 3);
		}
	}





	static void move_left()
	{
		// Same rotation as move_up, but along columns: each column shifts right by one and the old
		// rightmost column becomes column 0.
		for(int i=0;i<4;i++)
		{
			for(int j=3;j>=1;j--)
			{
				fractal_thread temp=image_block[j][i];
				image_block[j][i]=image_block[j-1][i];
				image_block[j-1][i]=temp;
				image_block[j][i].flags|=PAINT_FLAG;
			}
		}

		double dx=fractal.view_w/4;
		fractal.view_x-=dx;
		for(int j=0;j<4;j++)
		{
			image_block[0][j].flags=0;
			calc_block(0, j);
		}
	}



	static void move_right()
	{
		for(int i=0;i<4;i++)
		{
			for(int j=0;j<3;j++)
			{
				fractal_thread temp=image_block[j][i];
				image_block[j][i]=image_block[j+1][i];
				image_block[j+1][i]=temp;
				image_block[j][i].flags|=PAINT_FLAG;
			}
		}

		double dx=fractal.view_w/4;
		fractal.view_x+=dx;
		for(int j=0;j<4;j++)
		{
			image_block[3][j].flags=0;
			calc_block(3, j);
		}
	}


	static void zoom_in()
	{
		double temp_x=fractal.view_x, temp_w=fractal.view_w;

		// Keeps the centre fixed and halves the size; x=-2, w=4 becomes x=-1, w=2. The block
		// rectangles are not updated, so callers must follow with recalc.
		temp_x+=temp_w/4;
		temp_w/=2;
		fractal.view_x=temp_x;fractal.view_w=temp_w;

		double temp_y=fractal.view_y, temp_h=fractal.view_h;

		temp_y+=temp_h/4;
		temp_h/=2;
		fractal.view_y=temp_y;fractal.view_h=temp_h;
	}





	static void zoom_out()
	{
		double temp_x=fractal.view_x, temp_w=fractal.view_w;

		// Inverse of zoom_in: x=-1, w=2 becomes x=-2, w=4, about the same centre.
		temp_x-=temp_w/2;
		temp_w*=2;
		fractal.view_x=temp_x;fractal.view_w=temp_w;

		double temp_y=fractal.view_y, temp_h=fractal.view_h;

		temp_y-=temp_h/2;
		temp_h*=2;
		fractal.view_y=temp_y;fractal.view_h=temp_h;
	}






	static void calc_block(int x, int y)
	{
		// Block (1,2) covers x from view_x+view_w/4 and y from view_y+view_h/2, each a quarter of
		// the view; RESET_FLAG is ORed in so that the block's other flags survive.
		image_block[x][y].view_x=fractal.view_x+fractal.view_w*x/4;
		image_block[x][y].view_y=fractal.view_y+fractal.view_h*y/4;
		image_block[x][y].view_w=fractal.view_w/4;
		image_block[x][y].view_h=fractal.view_h/4;
		image_block[x][y].flags|=RESET_FLAG;
	}




	static void double_max_iter()
	{

		// Flags are overwritten rather than ORed, which drops any pending PAINT_FLAG; the block
		// rectangles stay as they were.
		fractal.max_iter_pow2++;
		for(int i=0;i<4;i++)
		{
			for(int j=0;j<4;j++)
			{
				image_block[j][i].flags=RESET_FLAG|DOUBLE_MAX_ITER_FLAG;
			}
		}
	}




	static void recalc()
	{
		for(int i=0;i<4;i++)
		{
			for(int j=0;j<4;j++)
			{
				calc_block(j, i);
			}
		}
	}



}
