/*
 * Inflates a ColorStateList from a selector XML resource. createFromXml skips to the root element
 * and hands it to createFromXmlInner, which reads each direct item child: a color (following a
 * referenced color state list to its default color), an optional alpha multiplier, an optional L*
 * lightness and the item's state attributes. A valid lightness re-tones the color by bisecting
 * tone and chroma at its hue. Colors and state specs build up in parallel growable arrays that are
 * trimmed to the item count.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ColorStateLists {

    /**
     * One TypedValue per thread, created lazily and reused for every item; the outer call reads
     * its type before a nested parse of a referenced color state list reuses it.
     */
    public static final ThreadLocal typedValueCache = new ThreadLocal();

    public static ColorStateList createFromXml(Resources resources, 
            XmlResourceParser xml, Resources.Theme theme) throws IOException, XmlPullParserException {
        AttributeSet attrs = Xml.asAttributeSet(xml);
        int type;
        // Skips the prolog, comments and whitespace up to the root element; a document with no
        // element at all fails with "No start tag found".
        do {
            type = xml.next();
        } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        return createFromXmlInner(resources, xml, attrs, theme);
    }

    /**
     * Expects the parser on the root start tag, consumes events up to the root's end tag and
     * returns one color and one state spec per item, in document order.
     */
    public static ColorStateList createFromXmlInner(Resources resources, 
            XmlPullParser xml, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        String tag = xml.getName();
        if (!tag.equals("selector")) {
            throw new XmlPullParserException(
                    xml.getPositionDescription() + ": invalid color state list tag " + tag);
        }

        int depth = xml.getDepth() + 1;
        int[][] stateSpecs = new int[20][];
        int[] colors = new int[20];
        int index = 0;

        int eventType;
        while (true) {
            eventType = xml.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
            int currentDepth = xml.getDepth();
            // An end tag shallower than the item level is the root's closing tag, which ends the
            // scan.
            if (currentDepth < depth && eventType == XmlPullParser.END_TAG) {
                break;
            }
            // Only start tags exactly at item depth are processed; text, end tags, anything nested
            // inside an item and siblings not named item are skipped.
            if (eventType != XmlPullParser.START_TAG || currentDepth > depth) {
                continue;
            }
            if (!xml.getName().equals("item")) {
                continue;
            }

            TypedArray a;
            if (theme == null) {
                a = resources.obtainAttributes(attrs, StyleableIds.ColorStateListItem);
            } else {
                a = theme.obtainStyledAttributes(attrs, StyleableIds.ColorStateListItem, 0, 0);
            }

            // Reads the color attribute as a resource id first; -1 means it is not a resource
            // reference or is absent.
            int baseColor = a.getResourceId(
                    StyleableIds.ColorStateListItem_android_color, -1);
            if (baseColor != -1) {
                ThreadLocal cache = typedValueCache;
                TypedValue typedValue = (TypedValue) cache.get();
                if (typedValue == null) {
                    typedValue = new TypedValue();
                    cache.set(typedValue);
                }
                resources.getValue(baseColor, typedValue, true);
                // Types 28 to 31 are TypedValue's color int range; any other type is taken as
                // nested color state list XML, whose default color is used.
                if (typedValue.type < 28 || typedValue.type > 31) {
                    try (XmlResourceParser nested = resources.getXml(baseColor)) {
                        ColorStateList stateList = createFromXml(resources, nested, theme);
                        baseColor = stateList.getDefaultColor();
                    } catch (Exception e) {
                        // If the nested resource cannot be parsed, the attribute is read directly
                        // as a color, with -65281 as the fallback.
                        baseColor = a.getColor(
                                StyleableIds.ColorStateListItem_android_color, -65281);
                    }
                } else {
                    baseColor = a.getColor(StyleableIds.ColorStateListItem_android_color, -65281);
                }
            } else {
                baseColor = a.getColor(StyleableIds.ColorStateListItem_android_color, -65281);
            }

            float alphaMod;
            // The framework alpha attribute wins over the app one; without either the color keeps
            // its own alpha.
            if (a.hasValue(StyleableIds.ColorStateListItem_android_alpha)) {
                alphaMod = a.getFloat(
                        StyleableIds.ColorStateListItem_android_alpha, 1.0f);
            } else if (a.hasValue(StyleableIds.ColorStateListItem_alpha)) {
                alphaMod = a.getFloat(
                        StyleableIds.ColorStateListItem_alpha, 1.0f);
            } else {
                alphaMod = 1.0f;
            }

            float lightness;
            // On API 31 and later the framework lStar attribute is preferred; -1 marks lightness
            // as absent.
            if (Build.VERSION.SDK_INT >= 31) {
                if (a.hasValue(StyleableIds.ColorStateListItem_android_lStar)) {
                    lightness = a.getFloat(
                            StyleableIds.ColorStateListItem_android_lStar, -1.0f);
                } else {
                    lightness = a.getFloat(
                            StyleableIds.ColorStateListItem_lStar, -1.0f);
                }
            } else {
                lightness = a.getFloat(StyleableIds.ColorStateListItem_lStar, -1.0f);
            }
            a.recycle();

            int numAttributes = attrs.getAttributeCount();
            int[] attributes = new int[numAttributes];
            int numSpecAttributes = 0;
            // Every attribute other than color, alpha and lStar is a state, stored as its id when
            // true and as the negated id when false, e.g. state_pressed="false" becomes
            // -state_pressed.
            for (int i = 0; i < numAttributes; ++i) {
                int stateResId = attrs.getAttributeNameResource(i);
                if (stateResId != android.R.attr.color &&
                    stateResId != android.R.attr.alpha &&
                    stateResId != AttrIds.alpha &&
                    stateResId != AttrIds.lStar &&
                    stateResId != android.R.attr.lStar) {
                    attributes[numSpecAttributes++] = attrs.getAttributeBooleanValue(i, false) ? stateResId : -stateResId;
                }
            }
            int[] stateSpec = StateSet.trimStateSet(attributes, numSpecAttributes);
            // Lightness outside 0 to 100, including the -1 default, leaves the color's tone
            // unchanged.
            boolean hasLightness = lightness >= 0.0f && lightness <= 100.0f;
            if (alphaMod != 1.0f || hasLightness) {
                // Worked case: alpha 255 with alphaMod 0.5 gives 127.5 + 0.5 = 128 after
                // truncation, then clamped to 0..255.
                int finalAlpha = Ranges.clamp(
                        (int) (((float) Color.alpha(baseColor)) * alphaMod + 0.5f), 0, 255);
                adjustLightness: {
                    if (hasLightness) {
                        // Move the color to the requested L* keeping its hue and as much chroma as possible
                        ColorAppearance hct = ColorAppearance.fromColor(baseColor);
                        float hue = hct.hue;
                        float chroma = hct.chroma;
                        ViewingParams viewingParams = ViewingParams.DEFAULT;
                        // Colors with chroma under 1, and lightness that rounds to 0 or 100, skip
                        // the search and use the L* conversion directly.
                        if (chroma < 1.0 || Math.round(lightness) <= 0.0 || Math.round(lightness) >= 100.0) {
                            baseColor = ColorMath.intFromLstar(lightness);
                        } else {
                            if (hue < 0.0f) {
                                hue = 0.0f;
                            } else {
                                hue = Math.min(360.0f, hue);
                            }
                            float lowChroma = 0.0f;
                            float highChroma = chroma;
                            float midChroma = chroma;
                            boolean firstSearch = true;
                            ColorAppearance bestFit = null;
                            // Outer bisection over chroma: the first pass tries the original
                            // chroma, and later passes narrow between 0 and it until the interval
                            // is under 0.4, raising lowChroma on a hit and lowering highChroma on
                            // a miss.
                            while (Math.abs(lowChroma - highChroma) >= 0.4f) {
                                float bestDeltaL = 1000.0f;
                                float highTone = 100.0f;
                                float lowTone = 0.0f;
                                float bestDeltaE = 1000.0f;
                                ColorAppearance candidate = null;
                                // Inner bisection over tone from 0 to 100 at fixed hue and chroma,
                                // stopping when the interval is at most 0.01 or a sample matches
                                // exactly.
                                while (Math.abs(lowTone - highTone) > 0.01f) {
                                    float midTone = (highTone - lowTone) / 2.0f + lowTone;
                                    int colorCandidate = ColorAppearance.fromJch(midTone, midChroma, hue).viewed(ViewingParams.DEFAULT);
                                    float red = ColorMath.linearized(Color.red(colorCandidate));
                                    float green = ColorMath.linearized(Color.green(colorCandidate));
                                    float blue = ColorMath.linearized(Color.blue(colorCandidate));
                                    // Relative luminance Y is the dot product of the linearized
                                    // channels with the middle row of the sRGB-to-XYZ matrix,
                                    // divided by 100.
                                    float[] yRow = ColorMath.SRGB_TO_XYZ[1];
                                    float redPart = red * yRow[0];
                                    float greenPart = green * yRow[1] + redPart;
                                    float relativeY = (blue * yRow[2] + greenPart) / 100.0f;
                                    float candidateLstar;
                                    // Standard CIE L* from Y: the linear segment below 0.008856,
                                    // and 116 times the cube root minus 16 above it, e.g. Y = 0.18
                                    // gives about 49.5.
                                    if (relativeY <= 0.008856452f) {
                                        candidateLstar = relativeY * 903.2963f;
                                    } else {
                                        candidateLstar = (float) Math.cbrt(relativeY) * 116.0f - 16.0f;
                                    }
                                    float deltaL = Math.abs(lightness - candidateLstar);
                                    // A sample within 0.2 of the target L* counts as a hit only if
                                    // re-creating it at the requested hue moves it by at most 1 in
                                    // the jstar/astar/bstar distance; the last such hit in the
                                    // tone search is kept.
                                    if (deltaL < 0.2f) {
                                        ColorAppearance hctCandidate = ColorAppearance.fromColor(colorCandidate);
                                        ColorAppearance closestToChroma = ColorAppearance.fromJch(hctCandidate.j, hctCandidate.chroma, hue);
                                        float de = hctCandidate.jstar - closestToChroma.jstar;
                                        float de2 = hctCandidate.astar - closestToChroma.astar;
                                        float de3 = hctCandidate.bstar - closestToChroma.bstar;
                                        float e = (float) (Math.pow(Math.sqrt(de3 * de3 + (de2 * de2 + de * de)), 0.63) * 1.41);
                                        if (e <= 1.0f) {
                                            bestDeltaE = e;
                                            bestDeltaL = deltaL;
                                            candidate = hctCandidate;
                                        }
                                    }
                                    if (bestDeltaL == 0.0f && bestDeltaE == 0.0f) {
                                        break;
                                    }
                                    // Samples darker than the target move the lower tone bound up,
                                    // otherwise the upper bound comes down.
                                    if (candidateLstar < lightness) {
                                        lowTone = midTone;
                                    } else {
                                        highTone = midTone;
                                    }
                                }
                                if (firstSearch) {
                                    // A hit at the original chroma is used right away, leaving the
                                    // labelled block before any chroma search.
                                    if (candidate != null) {
                                        baseColor = candidate.viewed(viewingParams);
                                        break adjustLightness;
                                    }
                                    midChroma = (highChroma - lowChroma) / 2.0f + lowChroma;
                                    firstSearch = false;
                                } else {
                                    if (candidate == null) {
                                        highChroma = midChroma;
                                    } else {
                                        bestFit = candidate;
                                        lowChroma = midChroma;
                                    }
                                    midChroma = (highChroma - lowChroma) / 2.0f + lowChroma;
                                }
                            }
                            // With no hit at any reduced chroma, the color falls back to the plain
                            // L* conversion.
                            if (bestFit == null) {
                                baseColor = ColorMath.intFromLstar(lightness);
                            } else {
                                baseColor = bestFit.viewed(viewingParams);
                            }
                        }
                    }
                }
                // Keeps RGB and replaces the alpha byte, e.g. 0xFF336699 with finalAlpha 128
                // becomes 0x80336699.
                baseColor = baseColor & 0xffffff | finalAlpha << 24;
            }

            // Both arrays grow to twice the item count (at least 8) when full, e.g. the 21st item
            // grows them from 20 to 40 slots.
            int nextIndex = index + 1;
            if (nextIndex > colors.length) {
                int[] grownColors = new int[index <= 4 ? 8 : index * 2];
                System.arraycopy(colors, 0, grownColors, 0, index);
                colors = grownColors;
            }
            colors[index] = baseColor;
            if (nextIndex > stateSpecs.length) {
                int[][] grownSpecs = new int[index <= 4 ? 8 : index * 2][];
                System.arraycopy(stateSpecs, 0, grownSpecs, 0, index);
                stateSpecs = grownSpecs;
            }
            stateSpecs[index] = stateSpec;
            index = nextIndex;
        }

        // Copies trim the arrays to exactly the item count; a selector with no items yields an
        // empty list.
        int[] finalColors = new int[index];
        int[][] finalStateSpecs = new int[index][];
        System.arraycopy(colors, 0, finalColors, 0, index);
        System.arraycopy(stateSpecs, 0, finalStateSpecs, 0, index);
        return new ColorStateList(finalStateSpecs, finalColors);
    }
}
