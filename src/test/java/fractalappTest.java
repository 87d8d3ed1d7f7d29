/*
 * Drives one running program through a user session. The tests run in name order, and each starts
 * from the state the one before left: the thumbnail menu, then picking, zooming, moving,
 * recolouring, saving, opening and exporting. Helpers run work on the Swing event thread and
 * rethrow its exceptions, click menu items by label, and dispatch synthetic mouse presses.
 * check_blocks waits until all 16 workers have settled, then compares sampled block pixels with
 * get_point at the same plane points.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// what a user does, in order, on one running program
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class fractalappTest
{
	static File saved;

	@BeforeClass
	public static void start() throws Exception
	{
		fractalapp.main(new String[0]);
		// An empty job waits until the work that main queued on the event thread has run.
		edt(() -> {});
		saved=File.createTempFile("fractal", ".jpg");
	}

	/**
	 * Unlike Runnable, this lets the job throw checked exceptions.
	 */
	interface job
	{
		void run() throws Exception;
	}

	static void edt(job j) throws Exception
	{
		// A one-element array carries the exception out of the lambda.
		Exception[] e=new Exception[1];
		SwingUtilities.invokeAndWait(() -> { try { j.run(); } catch(Exception x) { e[0]=x; } });
		if(e[0]!=null)
		{
			throw e[0];
		}
	}

	static void item(String name) throws Exception
	{
		edt(() -> {
			for(Component m : fractalapp.fractalmainwindow.getJMenuBar().getComponents())
			{
				for(Component i : ((JMenu)m).getMenuComponents())
				{
					if(((JMenuItem)i).getText().equals(name))
					{
						((JMenuItem)i).doClick();
					}
				}
			}
		});
	}

	static void mouse(int x1, int y1, int x2, int y2) throws Exception
	{
		fractalmainpanelc p=fractalapp.fractalmainwindow.fractalmainpanel;
		edt(() -> {
			p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, 0, x1, y1, 1, false, MouseEvent.BUTTON1));
			p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
			// A click follows only when press and release are at one point, as with a real mouse.
			if((x1==x2)&&(y1==y2))
			{
				p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_CLICKED, 0, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	// waits for the workers and the painting, then checks that each block holds its part of the view
	static void check_blocks() throws Exception
	{
		// One 60 s deadline covers all 16 blocks.
		long end=System.currentTimeMillis()+60000;
		for(int b=0;b<16;b++)
		{
			// done, and painted by the main window
			while((fractalapp.image_block[b%4][b/4].flags&(fractalapp.RESET_FLAG|fractalapp.DONE_FLAG|fractalapp.PAINT_FLAG))!=fractalapp.DONE_FLAG)
			{
				assertTrue("workers finish", System.currentTimeMillis()<end);
				Thread.sleep(20);
			}
		}
		abstract_fractalc f=fractalapp.fractal;
		for(int b=0;b<16*9;b++)
		{
			// Blocks are 256x192 pixels. Each of the 144 samples picks block (i, j) and pixel (l,
			// k), with l in 0, 127, 254 and k in 0, 95, 190. For b=100: i=0, j=1, l=0, k=190.
			int i=b%4, j=(b/4)%4, l=(b/16)%3*127, k=b/48*95;
			assertEquals(f.get_point(f.view_x+f.view_w*(i+l/256.0)/4, f.view_y+f.view_h*(j+k/192.0)/4), fractalapp.image_block[i][j].get_pixel(l, k));
		}
	}

	@Test
	public void a_start_shows_the_thumbnail_menu() throws Exception
	{
		fractalmainpanelc p=fractalapp.fractalmainwindow.fractalmainpanel;
		assertTrue(fractalapp.fractalmainwindow.isShowing());
		assertEquals(1024, p.getWidth());
		assertEquals(768, p.getHeight());
		assertTrue(fractalapp.menu_mode);
		BufferedImage bi=new BufferedImage(1024, 768, BufferedImage.TYPE_INT_RGB);
		edt(() -> p.paint(bi.getGraphics()));
		// Thumbnails sit on a 101x76 pitch, ten by ten, so (909, 684) is the last one. The first
		// and last must differ, and the first must not be all black.
		int[] first=bi.getRGB(0, 0, 100, 75, null, 0, 100);
		assertFalse(java.util.Arrays.equals(first, bi.getRGB(909, 684, 100, 75, null, 0, 100)));
		assertTrue(java.util.Arrays.stream(first).anyMatch(c -> (c&0xFFFFFF)!=0));
	}

	@Test
	public void b_pick_a_fractal() throws Exception
	{
		// Column 7, row 3 of the ten-wide grid is thumbnail 37, whose 8420-byte record is read
		// below.
		mouse(7*101+50, 3*76+30, 7*101+50, 3*76+30);
		assertFalse(fractalapp.menu_mode);
		DataInputStream r=new DataInputStream(fractalapp.class.getResourceAsStream(fractalapp.thumbnail_filename));
		r.skipBytes(37*8420);
		abstract_fractalc f=fractalapp.fractal;
		for(int k=0;k<7500;k++)
		{
			// These are the top 8 bits of each point value, as the generator wrote them.
			assertEquals((f.get_point(f.view_x+f.view_w*(k%100)/100, f.view_y+f.view_h*(k/100)/75)+32768)>>8, r.readUnsignedByte());
		}
		for(int i=0;i<3;i++)
		{
			assertEquals(r.readShort(), fractalapp.color_hue_freq[i]);
			assertEquals(r.readShort(), fractalapp.color_hue_phase[i]);
		}
		assertEquals(f.view_w_m, f.view_w, 0);
		check_blocks();
	}

	@Test
	public void c_zoom_by_mouse() throws Exception
	{
		abstract_fractalc f=fractalapp.fractal;
		double x=f.view_x, w=f.view_w, y=f.view_y, h=f.view_h;
		// Dragging from (768, 576) back to (256, 192) marks the middle half, so the view shrinks
		// to half size around its centre.
		mouse(768, 576, 256, 192);
		assertEquals(x+w/4, f.view_x, 1e-12);
		assertEquals(w/2, f.view_w, 1e-12);
		assertEquals(y+h/4, f.view_y, 1e-12);
		assertEquals(h/2, f.view_h, 1e-12);
		check_blocks();
		// A click in the corner brings back the view from before the drag.
		mouse(5, 5, 5, 5);
		assertEquals(x, f.view_x, 1e-12);
		assertEquals(w, f.view_w, 1e-12);
		check_blocks();
	}

	@Test
	public void d_zoom_in() throws Exception
	{
		abstract_fractalc f=fractalapp.fractal;
		double x=f.view_x, w=f.view_w, y=f.view_y, h=f.view_h;
		item("zoom in");
		assertEquals(x+w/4, f.view_x, 1e-12);
		assertEquals(w/2, f.view_w, 1e-12);
		assertEquals(y+h/4, f.view_y, 1e-12);
		assertEquals(h/2, f.view_h, 1e-12);
		check_blocks();
	}

	@Test
	public void e_move() throws Exception
	{
		String[] items={"right", "left", "down", "up"};
		int[][] shift={{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
		abstract_fractalc f=fractalapp.fractal;
		for(int m=0;m<4;m++)
		{
			int dx=shift[m][0], dy=shift[m][1];
			fractal_thread[][] old=new fractal_thread[4][];
			for(int i=0;i<4;i++)
			{
				old[i]=fractalapp.image_block[i].clone();
			}
			double x=f.view_x, y=f.view_y;
			item(items[m]);
			assertEquals(x+f.view_w/4*dx, f.view_x, 1e-12);
			assertEquals(y+f.view_h/4*dy, f.view_y, 1e-12);
			for(int b=0;b<16;b++)
			{
				int i=b%4, j=b/4;
				fractal_thread t=fractalapp.image_block[i][j];
				// Blocks are rotated, not recomputed. After "right" (dx=1), column 0 holds the old
				// column 1, and column 3 holds the old column 0, the only one that needs new
				// points.
				assertSame(old[(i+dx+4)%4][(j+dy+4)%4], t);
				// only the new row or column is computed again
				boolean fresh=(i+dx<0)||(i+dx>3)||(j+dy<0)||(j+dy>3);
				assertTrue(fresh||((t.flags&fractalapp.RESET_FLAG)==0));
			}
			check_blocks();
		}
	}

	@Test
	public void f_double_max_iter() throws Exception
	{
		int p=fractalapp.fractal.max_iter_pow2;
		item("double max iter");
		assertEquals(p+1, fractalapp.fractal.max_iter_pow2);
		// PALETTE_SIZE follows max_iter_pow2.
		assertEquals(p+1, fractalmainpanelc.PALETTE_SIZE);
		check_blocks();
	}

	@Test
	public void g_colors_recolour_the_view() throws Exception
	{
		int before=fractalapp.palette[5];
		// setValue fires stateChanged on the event thread, which rebuilds the palette before edt
		// returns.
		edt(() -> fractalapp.Colors_window.hue_phase[1].setValue(fractalapp.color_hue_phase[1]+16));
		assertNotEquals(before, fractalapp.palette[5]);
	}

	@Test
	public void h_save() throws Exception
	{
		edt(() -> fractalapp.save(saved.getPath()));
		assertEquals(1024, ImageIO.read(saved).getWidth());
	}

	@Test
	public void i_open() throws Exception
	{
		abstract_fractalc f=fractalapp.fractal;
		short[] colors={fractalapp.color_hue_freq[2], fractalapp.color_hue_phase[2]};
		edt(() -> {
			// A new fractal and a changed colour make sure that open restores both.
			fractalapp.new_fractal(8, 99);
			fractalapp.Colors_window.hue_freq[2].setValue(colors[0]+3);
			fractalapp.open(saved.getPath());
		});
		julia_fractalc g=(julia_fractalc)fractalapp.fractal;
		assertEquals(((julia_fractalc)f).c_re, g.c_re, 0);
		assertEquals(((julia_fractalc)f).c_im, g.c_im, 0);
		assertEquals(f.view_x, g.view_x, 0);
		assertEquals(f.view_h, g.view_h, 0);
		assertEquals(f.max_iter_pow2, g.max_iter_pow2);
		assertEquals(colors[0], fractalapp.color_hue_freq[2]);
		assertEquals(colors[1], fractalapp.color_hue_phase[2]);
		assertEquals((int)colors[0], fractalapp.Colors_window.hue_freq[2].getValue());
		check_blocks();
	}

	@Test
	public void j_export() throws Exception
	{
		File high=File.createTempFile("export", ".jpg"), low=File.createTempFile("low", ".jpg");
		edt(() -> fractalapp.fractalmainwindow.export_jpeg(high, 0.95f));
		BufferedImage bi=ImageIO.read(high);
		assertEquals(768, bi.getHeight());
		// The same image at lower quality should give a smaller file.
		fractalapp.writeJpegFile(bi, low, 0.3f);
		assertTrue(low.length()<high.length());
		abstract_fractalc f=fractalapp.fractal;
		try
		{
			// Opening a plain export may end in EOFException, which is allowed, but the fractal
			// must stay the same.
			edt(() -> fractalapp.open(high.getPath()));
		}
		catch(java.io.EOFException e)
		{
		}
		assertSame(f, fractalapp.fractal);
	}

	@Test
	public void k_fractal_types() throws Exception
	{
		abstract_fractalc f=fractalapp.fractal;
		// Type delta 3 has no fractal class, so the current fractal stays.
		edt(() -> fractalapp.new_fractal(3, 1));
		assertSame(f, fractalapp.fractal);
		edt(() -> fractalapp.new_fractal(8, 1));
		abstract_fractalc one=fractalapp.fractal;
		edt(() -> fractalapp.new_fractal(8, 2));
		int differ=0;
		for(int k=0;k<1200;k++)
		{
			// A 40x30 grid over the julia default figure, -2..2 by -1.5..1.5.
			double x=-2+4*(k%40)/40.0, y=-1.5+3*(k/40)/30.0;
			differ+=one.get_point(x, y)!=fractalapp.fractal.get_point(x, y) ? 1 : 0;
		}
		assertTrue(differ>50);
		check_blocks();
	}

	@Test
	public void l_point_value() throws Exception
	{
		julia_fractalc f=new julia_fractalc();
		// With c=0 the map is z -> z*z, so (0.5, 0.5), where x*x+y*y = 0.5, never escapes.
		f.c_re=0;
		f.c_im=0;
		assertEquals(-32768, f.get_point(0.5, 0.5));
		// 1.2 escapes after 2 iterations
		int[][] scaled={{8, 2<<8}, {16, 2}, {17, 1}, {18, 1}};
		// 1.2 goes to 1.44, then to 2.0736, whose square exceeds 4, so n=2. At pow2 8 this becomes
		// 2<<8, at 16 it stays 2, at 17 it shifts to 1, and at 18 to 0, which Math.max raises to
		// 1.
		for(int[] s : scaled)
		{
			f.max_iter_pow2=s[0];
			assertEquals(s[1]-32768, f.get_point(1.2, 0));
		}
	}
}
