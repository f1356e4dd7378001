/*
 * Draws bitmap text from glyph atlases at four sizes. load must run first: it parses an XML glyph
 * list, loads each atlas texture once, and fills one glyph map per size plus the shared quad.
 * Callers queue requests with enqueue and draw them all with flush, which lays out each request's
 * lines inside its bounds and passes each line to drawGlyphs. wrapText prepares text by inserting
 * line and page breaks so it fits a box. A size other than 20, 50 or 60 falls back to the 40 map.
 */
package com.lorlezo.mathsquare.font;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.lorlezo.mathsquare.assets.GameStorage;

/*
 * Wrap control chars:
 * | forces a page break
 * \n forces a line feed
 */
public class FontRenderer {
	private final Renderer renderer;
	/**
	 * Keyed by character code; each map holds glyphs of one pixel size.
	 */
	private Map<Integer, Glyph> glyphs20;
	private Map<Integer, Glyph> glyphs40;
	private Map<Integer, Glyph> glyphs60;
	private Map<Integer, Glyph> glyphs50;
	private GlyphQuad quad;
	private final QueuedGlyph[] queue;
	private int queuedCount;
	private int maxQueued;
	/**
	 * Fraction of load finished, from 0 to 1, shared by all instances.
	 */
	private static double progress;
	
	private final int padX;
	private final int padY;
	
	public FontRenderer(Renderer renderer) {
		padX = 5;
		padY = 4;
		
		this.renderer = renderer;
		queue = new QueuedGlyph[60];
	}
	
	/**
	 * Characters without a glyph are skipped and add no width. The pen moves by glyph width minus
	 * 4, so neighbours overlap by 4 pixels: glyphs 20 and 24 wide drawn from x=100 land at 100 and
	 * 116. Index 0 gives black, 2 to 4 give fixed RGB triples on a 0 to 255 scale, and 1 or any
	 * other index gives white.
	 */
	private void drawGlyphs(int colorIndex, String text, int glyphSize, int x, int y, float alpha) {
		Map<Integer, Glyph> glyphs;
		switch (glyphSize) {
		case 20:
			glyphs = glyphs20;
			break;
		case 50:
			glyphs = glyphs50;
			break;
		case 60:
			glyphs = glyphs60;
			break;
		default:
			glyphs = glyphs40;
			break;
		}
		
		float red, green, blue;
		switch (colorIndex) {
		case 0:
			red = 0;
			green = 0;
			blue = 0;
			break;
		case 1:
		default:
			red = 255;
			green = 255;
			blue = 255;
			break;
		case 2:
			red = 239;
			green = 83;
			blue = 80;
			break;
		case 3:
			red = 102;
			green = 187;
			blue = 106;
			break;
		case 4:
			red = 66;
			green = 165;
			blue = 245;
			break;
		}

		int charCode;
		for (int i = 0; i < text.length(); i++) {
			charCode = text.charAt(i);
			Glyph glyph = glyphs.get(charCode);
			if (glyph == null) continue;
			quad.setGlyph(glyph);
			renderer.setAlpha(alpha);
			renderer.setColor(red, green, blue, 1.0f);
			renderer.drawQuad(quad, x, y);
			x += glyph.width - 4;
		}
	}
	
	public void enqueue(int color, String text, int glyphSize, Rect bounds, int justify, int vjust, float alpha, Rect clip) {
		// The queue holds 60 requests; once it is full, further requests are dropped without
		// notice until flush empties it.
		if (queuedCount >= queue.length) return;
		queue[queuedCount++] = new QueuedGlyph(color, text, glyphSize, bounds, justify, vjust, alpha, clip);
		if (queuedCount > maxQueued) maxQueued = queuedCount;
	}
	
	/**
	 * Returns the text split into pages, each holding newline-separated lines that fit the bounds
	 * at the given size. Null text gives one empty page. The chosen size must have a space glyph,
	 * since its advance sets the gap between words and its height sets the line height.
	 */
	public String[] wrapText(String text, int glyphSize, Rect bounds) {
		if (text == null) return new String[]{""};
		Map<Integer, Glyph> glyphs;
		switch (glyphSize) {
		case 20:
			glyphs = glyphs20;
			break;
		case 50:
			glyphs = glyphs50;
			break;
		case 60:
			glyphs = glyphs60;
			break;
		default:
			glyphs = glyphs40;
			break;
		}
		StringBuilder wrapped = new StringBuilder();
		String[] words;
		int x, y;
		int w = bounds.width;
		int h = bounds.height;
		boolean forcePageBreak;
		int newlines;
		Glyph glyph;
		
		words = text.split(" ");
		Glyph space = glyphs.get(32);
		int wordWidth, tailWidth, spaceAdvance = space.width - 4, lineHeight = space.height;
		x = 0;
		y = 0;
		newlines = 0;
		// Removes the 5 pixels of side padding that flush adds on each side.
		w = w - 10;
		for (String word : words) {
			wordWidth = 0;
			tailWidth = 0;
			forcePageBreak = false;
			// tailWidth is reset at each newline, so at the end it holds only the width after the
			// word's last newline.
			for (int i = 0; i < word.length(); i++) {
				int chr = word.charAt(i);
				if (chr == '|') {
					forcePageBreak = true;
				} else if (chr == '\n') {
					newlines++;
					tailWidth = 0;
				} else {
					glyph = glyphs.get(chr);
					if (glyph == null) continue;
					wordWidth += glyph.width - 4;
					tailWidth += glyph.width - 4;
				}
			}
			// A word wraps when it would reach the right edge, unless it begins with "[image]" or
			// the line is still empty, so an over-long word sits alone on its line. Example: with
			// usable width 190, x at 150 and a 40-wide word, 190 >= 190 and the word moves down.
			if ((x + wordWidth >= w) && !word.startsWith("[image]") && x > 0) {
				x = 0;
				y += lineHeight;
				// If the next line would pass the bottom, a page break replaces the newline and
				// layout restarts at the top.
				if (y + lineHeight > h) {
					y = 0;
					wrapped.append("|");
				} else {
					wrapped.append("\n");
				}
			}
			wrapped.append(word);
			if (forcePageBreak == false) {
				// If a newline passes the height, a page break is written and the remaining
				// newlines are dropped. A word that ends in a newline gets no space; text after
				// its last newline starts the new line and gets one.
				if (newlines > 0) {
					int fed = 0;
					while (fed < newlines) {
						y += lineHeight;
						if (y + lineHeight > h) {
							x = 0;
							y = 0;
							wrapped.append("|");
							break;
						}
						x = 0;
						fed++;
					}
					if (fed == newlines && !word.endsWith("\n")) {
						x = tailWidth + spaceAdvance;
						wrapped.append(" ");
					}
				} else {
					x += wordWidth + spaceAdvance;
					wrapped.append(" ");
				}
			} else {
				// A '|' stays inside the word and splits the page there, so the word gets no
				// trailing space and layout restarts at the page top.
				x = 0;
				y = 0;
			}
			newlines = 0;
		}
		
		// String.split drops trailing empty strings, so a final page break adds no empty page.
		return wrapped.toString().split("\\|");
	}
	
	public void flush() {		
		for (int a = 0; a < queuedCount; a++) {
			if (queue[a] == null || queue[a].text == null) continue;
			Rect clip = queue[a].clip;
			if (clip != null) renderer.beginClip(clip.x, clip.y, clip.width, clip.height);
			int glyphSize = queue[a].size;
			String[] lines = queue[a].text.split("\n");
			Map<Integer, Glyph> glyphs;
			switch (glyphSize) {
			case 20:
				glyphs = glyphs20;
				break;
			case 50:
				glyphs = glyphs50;
				break;
			case 60:
				glyphs = glyphs60;
				break;
			default:
				glyphs = glyphs40;
				break;
			}
			int x, y;
			Glyph space = glyphs.get((int) ' ');
			y = queue[a].bounds.y;
			if (queue[a].vjust == 0) {
				y += 5;
			} else if (queue[a].vjust == 1) {
				int textHeight = space.height * lines.length;
				y += (queue[a].bounds.height - textHeight) / 2;
			} else {
				int textHeight = space.height * lines.length;
				y += queue[a].bounds.height - textHeight - 5;
			}
			for (String line : lines) {
				int lineWidth = 0;
				for (int i = 0; i < line.length(); i++) {
					int chr = line.charAt(i);
					Glyph glyph = glyphs.get(chr);
					if (glyph == null) continue;
					// Width uses the same advance as drawGlyphs, so justification matches what is
					// drawn.
					lineWidth += glyph.width - 4;
				}
				if (queue[a].justify == 0) {
					x = queue[a].bounds.x + 5;
				} else if (queue[a].justify == 2) {
					x = queue[a].bounds.x + queue[a].bounds.width - lineWidth - 5;
				} else {
					x = queue[a].bounds.x + (queue[a].bounds.width - lineWidth) / 2;
				}
				drawGlyphs(queue[a].color, line, glyphSize, x, y, queue[a].alpha);
				y += space.height;
			}
			queue[a] = null;
			if (clip != null) {
				renderer.endClip();
			}
		}
		queuedCount = 0;
	}

	public static synchronized void setProgress(double progress) {
		FontRenderer.progress = progress;
	}
	
	/**
	 * Replaces all glyph maps and the quad, so glyphs from an earlier load are discarded. Each
	 * texture element must carry atlasID, character, size, x, y, w, h and the four coord children.
	 * An atlas image is loaded the first time its id appears and is reused from glyphAtlases after
	 * that. Entries of any size other than 20, 40, 50 or 60 are parsed but dropped.
	 */
	public void load(TextureLoader loader, GameStorage storage) throws IOException, ParserConfigurationException, SAXException {
		glyphs20 = new HashMap<Integer, Glyph>();
		glyphs40 = new HashMap<Integer, Glyph>();
		glyphs60 = new HashMap<Integer, Glyph>();
		glyphs50 = new HashMap<Integer, Glyph>();
		quad = new GlyphQuad();
		DocumentBuilderFactory xmlFac = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = xmlFac.newDocumentBuilder();
		Document doc;
		try (InputStream in = storage.getAssets().open("gfx/font_atlas_coords.xml")) {
			doc = builder.parse(in);
		}
		NodeList glyphNodes = doc.getElementsByTagName("texture");
		Map<Integer, Integer>  glyphAtlases = new HashMap<Integer, Integer>();
		for (int i = 0; i < glyphNodes.getLength(); i++) {
			Element glyphNode = (Element) glyphNodes.item(i);
			NodeList atlasIdList = glyphNode.getElementsByTagName("atlasID");
			Element atlasIdNode = (Element) atlasIdList.item(0);
			NodeList charList = glyphNode.getElementsByTagName("character");
			Element charNode = (Element) charList.item(0);
			NodeList sizeList = glyphNode.getElementsByTagName("size");
			Element sizeNode = (Element) sizeList.item(0);
			NodeList xList = glyphNode.getElementsByTagName("x");
			Element xNode = (Element) xList.item(0);
			NodeList yList = glyphNode.getElementsByTagName("y");
			Element yNode = (Element) yList.item(0);
			NodeList wList = glyphNode.getElementsByTagName("w");
			Element wNode = (Element) wList.item(0);
			NodeList hList = glyphNode.getElementsByTagName("h");
			Element hNode = (Element) hList.item(0);
			NodeList coordX1List = glyphNode.getElementsByTagName("coordX1");
			Element coordX1Node = (Element) coordX1List.item(0);
			NodeList coordY1List = glyphNode.getElementsByTagName("coordY1");
			Element coordY1Node = (Element) coordY1List.item(0);
			NodeList coordX2List = glyphNode.getElementsByTagName("coordX2");
			Element coordX2Node = (Element) coordX2List.item(0);
			NodeList coordY2List = glyphNode.getElementsByTagName("coordY2");
			Element coordY2Node = (Element) coordY2List.item(0);
			int charId = Integer.parseInt(charNode.getTextContent());
			int charSize = Integer.parseInt(sizeNode.getTextContent());
			int atlasId = Integer.parseInt(atlasIdNode.getTextContent());
			int gx = Integer.parseInt(xNode.getTextContent());
			int gy = Integer.parseInt(yNode.getTextContent());
			int gw = Integer.parseInt(wNode.getTextContent());
			int gh = Integer.parseInt(hNode.getTextContent());
			float valX1 = Float.parseFloat(coordX1Node.getTextContent());
			float valY1 = Float.parseFloat(coordY1Node.getTextContent());
			float valX2 = Float.parseFloat(coordX2Node.getTextContent());
			float valY2 = Float.parseFloat(coordY2Node.getTextContent());
			Glyph glyph = new Glyph();
			glyph.x = gx;
			glyph.y = gy;
			glyph.width = gw;
			glyph.height = gh;
			glyph.coordX1 = valX1;
			glyph.coordY1 = valY1;
			glyph.coordX2 = valX2;
			glyph.coordY2 = valY2;
			if (glyphAtlases.containsKey(atlasId)) {
				glyph.textureId = glyphAtlases.get(atlasId);
			} else {
				int texId = loader.loadTexture(storage.getAssets().open("gfx/font_atlas_" + atlasId + ".png"), false);
				glyphAtlases.put(atlasId, texId);
				glyph.textureId = texId;
			}
			switch (charSize) {
			case 20:
				glyphs20.put(charId, glyph);
				break;
			case 40:
				glyphs40.put(charId, glyph);
				break;
			case 50:
				glyphs50.put(charId, glyph);
				break;
			case 60:
				glyphs60.put(charId, glyph);
				break;
			}
			// Progress lags one entry behind: with 200 entries it reads 0.245 after the fiftieth,
			// and it reaches 1.0 only after the loop.
			setProgress((double) i / glyphNodes.getLength());
		}
		setProgress(1.0);
	}

}
