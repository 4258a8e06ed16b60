/*
 * Collects a default font, a header and a border, and renders them with toString as an XML
 * fragment. The setters replace whole objects rather than editing them in place. toString emits
 * FONT, BORDER and HEADER in that order, skips any null part, and wraps the result in APPEARANCE.
 * The nested classes each render their own element.
 */
package com.alvotro.vwall;

public class AppearanceImpl implements I_Wall.IAppearance {
	/**
	 * The fields are public, and a null field means its element is left out of the output.
	 */
	public TFont DefFont = null;
	public THeader Header = null;
	public TBorder Border = null;
	public static class TFont {
		public String Family;
		public int    Pointsize;
		public TFontWeight Weight;
		public TFontStretch Stretch;
		public boolean bItalic = false;
		public boolean bUnderline = false;
		public boolean bOverline = false;
		public boolean bStrikeout = false;
		public int RGB;
		public TFont(String family, int pointsize, TFontWeight weight,
				TFontStretch stretch, int rgb_color,
				boolean italic, boolean underline, boolean overline, boolean strikeout) {
			Family = family;
			Pointsize = pointsize;
			Weight = weight;
			Stretch = stretch;
			RGB = rgb_color;
			bItalic = italic;
			bUnderline = underline;
			bOverline = overline;
			bStrikeout = strikeout;
		}
		/**
		 * The weight name goes through TFontWeight.valueOf, so it must name a weight exactly, such
		 * as "Bold".
		 */
		public TFont(String family, int pointsize, String weight,
				TFontStretch stretch, int rgb_color,
				boolean italic, boolean underline, boolean overline, boolean strikeout) {
			this(family, pointsize, TFontWeight.valueOf(weight), stretch, rgb_color, italic, underline, overline, strikeout);
		}
		@Override
		public String toString() {
			// Only the low 24 bits of RGB are printed, so 0xFFFF0000 becomes "#FF0000". Family is
			// XML-escaped, while Weight and Stretch are written through their own toString.
			return String.format("<FONT FAMILY=\"%s\" POINTSIZE=\"%d\" WEIGHT=\"%s\" STRETCH=\"%s\" COLOR=\"%s\" ITALIC=\"%s\" UNDERLINE=\"%s\" OVERLINE=\"%s\" STRIKEOUT=\"%s\"/>", XMLRequest.escape4XML(Family), Pointsize, Weight, Stretch, String.format("#%06X",(RGB & 0xFFFFFF)), bItalic, bUnderline, bOverline, bStrikeout);
		}
	};
	public static class THeader {
		public String Text;
		public THeaderAlignment Alignment;
		public TFont HeaderFont = null;
		public THeader(String text, THeaderAlignment alignment) {
			Text = text;
			Alignment = alignment;
		}
		public THeader(String text, String alignment) {
			this(text, THeaderAlignment.valueOf(alignment));
		}
		@Override
		public String toString() {
			// Text is escaped but Alignment is not, and the header font is nested inside HEADER
			// only when it is set.
			return String.format("<HEADER TEXT=\"%s\" ALIGNMENT=\"%s\">", XMLRequest.escape4XML(Text), Alignment) + (HeaderFont == null?"":HeaderFont.toString()) + "</HEADER>";
		}
	}
	public static class TBorder {
		public String FrameShape;
		public String ShadowStyle;
		public int    RGB;
		public int    Linewidth = 0;
		public int    Midlinewidth = 0;
		public int    Margin = 0;
		public TBorder(String frame, String shadow, int rgb, int linewidth, int midlinewidth, int margin) {
			FrameShape = frame;
			ShadowStyle = shadow;
			RGB = rgb;
			Linewidth = linewidth;
			Midlinewidth = midlinewidth;
			Margin = margin;
		}
		@Override
		public String toString() {
			// The colour is masked to 24 bits as in TFont, and the attribute order here is fixed.
			return String.format("<BORDER SHAPE=\"%s\" LINEWIDTH=\"%d\" MARGIN=\"%d\" MIDLINEWIDTH=\"%d\" SHADOW=\"%s\" COLOR=\"%s\"/>", FrameShape, Linewidth, Margin, Midlinewidth, ShadowStyle, String.format("#%06X",(RGB & 0xFFFFFF)));
		}
	}

	public AppearanceImpl() {
		// Because a default font always exists, a fresh object renders as APPEARANCE containing
		// one FONT with an empty family, size 0, weight Black and colour #000000. The result is
		// empty only if all three fields are set to null.
		DefFont = new TFont("", 0, TFontWeight.Black, TFontStretch.Unstretched, 0, false, false, false, false);
	}
	@Override
	public void setFont(String family, int pointsize, TFontWeight weight, TFontStretch stretch, int rgb_color, boolean italic, boolean underline,
			boolean overline, boolean strikeout) {
		DefFont = new TFont(family, pointsize, weight, stretch, rgb_color, italic, underline, overline, strikeout);
	}
	@Override
	public void setHeader(String text, THeaderAlignment alignment) {
		Header = new THeader(text, alignment);
	}
	@Override
	public void setHeaderFont(String text, THeaderAlignment alignment, String family, int pointsize, TFontWeight weight, TFontStretch stretch, int rgb_color, boolean italic, boolean underline,
			boolean overline, boolean strikeout) {
		// This builds a new header, so any header set earlier is replaced together with its font.
		Header = new THeader(text, alignment);
		Header.HeaderFont = new TFont(family, pointsize, weight, stretch, rgb_color, italic, underline, overline, strikeout);
	}

	@Override
	public void setBorder(String frameShape, String shadowStyle, int color, int linewidth, int midlinewidth,
			int margin) {
		Border = new TBorder(frameShape, shadowStyle, color, linewidth, midlinewidth, margin);
	}
	
	@Override
	public String toString() {
		/* Example:
			<APPEARANCE>
				<FONT FAMILY="Abyssinica SIL" POINTSIZE="10" WEIGHT="Normal" STRETCH="Unstretched" COLOR="#000000" ITALIC="false" UNDERLINE="false" OVERLINE="false" STRIKEOUT="false"/>
				<BORDER SHAPE="Box" LINEWIDTH="5" MARGIN="5" MIDLINEWIDTH="1" SHADOW="Plain" COLOR="#FF0000"/>
				<HEADER TEXT="GROUP-012" ALIGNMENT="Inside">
					<FONT FAMILY="Abyssinica SIL" POINTSIZE="20" WEIGHT="Bold" STRETCH="Unstretched" COLOR="#000000" ITALIC="false" UNDERLINE="false" OVERLINE="false" STRIKEOUT="false"/>
				</HEADER>
			</APPEARANCE>
		*/
		String fromparams = ((DefFont == null?"":DefFont.toString()) + (Border == null?"":Border.toString()) + (Header == null?"":Header.toString()));
		// The wrapper is added only when at least one part produced text.
		return (fromparams.length()>0?"<APPEARANCE>"+fromparams+"</APPEARANCE>":"");
	}
}
