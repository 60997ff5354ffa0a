/*
 * Chooses a fragment shader and texture asset paths for a filter name, edits the shader text and
 * installs it, all inside the constructor. Known names read a raw resource. Unknown names fall
 * back to the built-in YUV-to-RGB shader, which a JSON args object may replace with a fetched
 * custom shader plus its tex1, tex2, … textures. The shader text then gets regex replacements from
 * args and from the owner's filter region. Without textures the shaders go straight to the sink.
 * With textures, a FilterLoadTask is queued on the GL view; it installs the shaders after loading
 * and fills textureIds, which releaseTextures later frees.
 */
package app.filter.gl;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.ibizasama.R;

import lib.common.platform.services.internal.text.RawResources;

import java.util.Iterator;

import app.billing.GlHelper;

import org.json.JSONObject;

/**
 * GPU video filter pipeline.
 * Picks the fragment shader and the textures for a filter name, adapts the shader to the
 * filter region and hands it to the shader sink. Textures are loaded on the GL thread by
 * {@link FilterLoadTask}; releaseTextures() frees them.
 */
public class FilterPipeline {
    /**
     * Samples three single-channel planes, centres U and V by subtracting 0.5 and converts YUV to
     * RGB. It serves as the no-filter shader and as the stage under RGB_FRAGMENT_SHADER sources.
     * Its 0.5 literals escape the 0.500 substitution below, because that pattern needs two more
     * zeros.
     */
    static final String YUV_FRAGMENT_SHADER_STRING = "// YUV_FRAGMENT_SHADER_STRING\n" +
            "precision mediump float;\n" +
            "varying vec2 interp_tc;\n" +
            "\n" +
            "uniform sampler2D y_tex;\n" +
            "uniform sampler2D u_tex;\n" +
            "uniform sampler2D v_tex;\n" +
            "\n" +
            "void main() {\n" +
            "  float y = texture2D(y_tex, interp_tc).r;\n" +
            "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n" +
            "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n" +
            "  gl_FragColor = vec4(y + 1.403 * v,                       y - 0.344 * u - 0.714 * v,                       y + 1.77 * u, 1);\n" +
            "}\n";

    /**
     * Supplies the filter region and surface size used by the shader substitutions.
     */
    public FilterHost owner;
    public GLSurfaceView glView;
    public ShaderSink shaderSink;
    /**
     * Starts empty so releaseTextures has nothing to free; FilterLoadTask replaces it with the
     * loaded ids.
     */
    public int[] textureIds = new int[0];
    public String filterName;
    /**
     * The args JSON of the active filter, or null when the filter ends up as NONE.
     */
    public String params;
    /**
     * Set by FilterLoadTask when any texture fails to load.
     */
    public boolean failed = false;

    public FilterPipeline(FilterHost owner, GLSurfaceView view, ShaderSink sink, String name, String args) {
        this.owner = owner;
        this.glView = view;
        this.shaderSink = sink;

        String[] texUrls;
        String shaderStr = null;
        // A null name makes this String switch throw NullPointerException. Some cases share a
        // shader: BEAUTIFYHEALTHY and TOASTER2, BRANNAN and BEAUTIFYBRANNAN, and 1977 and
        // BEAUTIFYROMANCE, while HUDSON reuses the BEAUTIFY shader.
        switch (name) {
            case "BEAUTIFY":
                shaderStr = RawResources.readText(R.raw.rgb_beautify);
                texUrls = null;
                break;
            case "BLURMIPMAP":
                shaderStr = RawResources.readText(R.raw.rgb_blurmipmap);
                texUrls = null;
                break;
            case "KELVIN":
                shaderStr = RawResources.readText(R.raw.yuv_kelvin_filter);
                // Paths are relative asset paths later passed to GlHelper.loadTexture; cases with
                // null load no textures.
                texUrls = new String[] {"filter/kelvinmap.png"};
                break;
            case "EARLYBIRD":
                shaderStr = RawResources.readText(R.raw.yuv_earlybird_filter);
                texUrls = new String[]{"filter/earlybirdcurves.png", "filter/earlybirdoverlaymap_new.png", "filter/vignettemap_new.png", "filter/earlybirdblowout.png", "filter/earlybirdmap.png"};
                break;
            case "INKWELL":
                shaderStr = RawResources.readText(R.raw.yuv_inkwell_filter);
                texUrls = new String[]{"filter/inkwellmap.png"};
                break;
            case "TOASTER":
                shaderStr = RawResources.readText(R.raw.yuv_toaster_filter);
                texUrls = new String[] {"filter/toastermetal.png", "filter/toastersoftlight.png", "filter/toastercurves.png", "filter/toasteroverlaymapwarm.png", "filter/toastercolorshift.png"};
                break;
            case "FAIRYTALE":
                texUrls = new String[]{"filter/fairy_tale.png"};
                shaderStr = RawResources.readText(R.raw.rgb_fairytale);
                break;
            case "SKETCH":
                shaderStr = RawResources.readText(R.raw.rgb_sketch_filter);
                texUrls = null;
                break;
            case "SEPIA":
                shaderStr = RawResources.readText(R.raw.yuv_sepia_filter);
                texUrls = null;
                break;
            case "XHATCH":
                shaderStr = RawResources.readText(R.raw.yuv_xhatch_filter);
                texUrls = null;
                break;
            case "WALDEN":
                shaderStr = RawResources.readText(R.raw.rgb_beautifywalden);
                texUrls = new String[]{"filter/walden_map.png", "filter/vignette_map.png"};
                break;
            case "AMARO":
                shaderStr = RawResources.readText(R.raw.yuv_amaro_filter);
                texUrls = new String[]{"filter/blackboard512.png", "filter/overlaymap.png", "filter/amaromap.png"};
                break;
            case "RISE":
                shaderStr = RawResources.readText(R.raw.yuv_rise_filter);
                texUrls = new String[]{"filter/blackboard512.png", "filter/overlaymap.png", "filter/risemap.png"};
                break;

            case "FISHEYE":
                texUrls = null;
                shaderStr = RawResources.readText(R.raw.rgb_fisheye2);
                break;
            case "FISHEYEANTI":
                texUrls = null;
                shaderStr = RawResources.readText(R.raw.rgb_fisheyeanti);
                break;
            case "BLURBOX":
                texUrls = null;
                shaderStr = RawResources.readText(R.raw.rgb_blurbox);
                break;
            case "BLURBIAS":
                texUrls = null;
                shaderStr = RawResources.readText(R.raw.rgb_blurbias);
                break;
            case "CRAYON":
                texUrls = null;
                shaderStr = RawResources.readText(R.raw.rgb_crayon_filter);
                break;
            case "KUWAHARA":
                texUrls = null;
                shaderStr = RawResources.readText(R.raw.rgb_kuwahara);
                break;
            case "PIXELATE":
                texUrls = null;
                shaderStr = RawResources.readText(R.raw.yuv_pixelate_filter);
                break;
            case "SCANLINE":
                texUrls = null;
                shaderStr = RawResources.readText(R.raw.rgb_scanline_filter);
                break;
            case "SKINWHITEN":
                texUrls = new String[]{"filter/skinwhiten_curves.png"};
                shaderStr = RawResources.readText(R.raw.rgb_skinwhiten);
                break;

            case "BEAUTIFYHEALTHY":
            case "TOASTER2":
                texUrls = new String[]{"filter/healthy_curves.png", "filter/healthy_mask_1.jpg"};
                shaderStr = RawResources.readText(R.raw.rgb_beautifyhealthy);
                break;
            case "BRANNAN":
            case "BEAUTIFYBRANNAN":
                texUrls = new String[]{"filter/brannan_process.png", "filter/brannan_blowout.png", "filter/brannan_contrast.png", "filter/brannan_luma.png", "filter/brannan_screen.png"};
                shaderStr = RawResources.readText(R.raw.rgb_beautifybrannan);
                break;
            case "1977":
            case "BEAUTIFYROMANCE":
                texUrls = new String[]{"filter/romance_curves.png"};
                shaderStr = RawResources.readText(R.raw.rgb_beautifyromance);
                break;
            case "HUDSON":
                texUrls = null;
                shaderStr = RawResources.readText(R.raw.rgb_beautify);
                break;
            case "NASHVILLE":
                texUrls = new String[]{"filter/nashvillemap.png"};
                shaderStr = RawResources.readText(R.raw.yuv_nashville_filter);
                break;

            case "SNOW_ANALOGFRAME":
                texUrls = new String[]{"filter/analogframe.png"};
                shaderStr = RawResources.readText(R.raw.rgb_snow_analogframe);
                break;
            case "SNOW_DISPOSABLECAMERA":
                texUrls = new String[]{"filter/disposablecamera.png", "filter/disposablecamera_grain.jpg"};
                shaderStr = RawResources.readText(R.raw.rgb_snow_disposablecamera);
                break;
            case "SNOW_FILMOLD":
                texUrls = new String[]{"filter/filmold.png", "filter/filmold_grain.jpg"};
                shaderStr = RawResources.readText(R.raw.rgb_snow_filmold);
                break;
            case "SNOW_FILMBLUE":
                texUrls = new String[]{"filter/filmblue.png", "filter/filmblue_grain.png"};
                shaderStr = RawResources.readText(R.raw.rgb_snow_filmblue);
                break;
            case "SNOW_TOYCAMERA":
                texUrls = new String[]{"filter/toycamera.png", "filter/toycamera_grain.jpg"};
                shaderStr = RawResources.readText(R.raw.rgb_snow_toycamera);
                break;

            // texUrls stays null here unless a custom filter below names its textures.
            default: // no filter
                texUrls = null;
                shaderStr = YUV_FRAGMENT_SHADER_STRING;
                name = "NONE";
                break;
        }

        // load custom shader
        if (shaderStr == YUV_FRAGMENT_SHADER_STRING && args != null && args.length() > 0) {
            // The reference comparison above holds after the default branch assigned the constant.
            // bad stays true unless every step succeeds, so a missing or non-string glslurl value
            // also falls back.
            boolean bad = true;
            try {
                JSONObject obj = new JSONObject(args);
                String glsl = (String) obj.get("glslurl"); // load shader source
                shaderStr = GlHelper.fetchText(glsl);
                int count = 0;
                // Counts consecutive keys from tex1 and stops at the first gap: with tex1, tex2
                // and tex4 present, count is 2 and tex4 is ignored. Zero keys give an empty array,
                // which still goes through FilterLoadTask.
                while (obj.has("tex" + (count + 1)))
                    ++count;
                texUrls = new String[count];
                for (int i = 0; i < texUrls.length; ++i) // texture paths
                    texUrls[i] = (String) obj.opt("tex" + String.valueOf(i+1));
                bad = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bad) {
                // fall back to no filter
                name = "NONE";
                shaderStr = YUV_FRAGMENT_SHADER_STRING;
            }
        }

        // get filter region
        Rect rcView = owner.filterRect;
        // A zero-width region makes the owner recompute filterRect. The width isn't checked again,
        // so a region that is still empty turns 360.0000 into 0.0 below.
        if (rcView.width() == 0) {
            owner.updateFilterRect();
            rcView = owner.filterRect;
        }

        // do replace
        if (args != null && args.indexOf("replace") > 0) {
            try {
                // {"replace": {"1.07+2.1":"0.5+1.6"}}
                JSONObject obj = new JSONObject(args);
                JSONObject replacements = (JSONObject) obj.get("replace");
                for (Iterator<String> iter = replacements.keys(); iter.hasNext(); ) {
                    String pattern = iter.next();
                    String replacement = (String) replacements.get(pattern);
                    shaderStr = shaderStr.replaceAll(pattern, replacement);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // replace 360 -> width, 640 -> height, 0.500 -> distance from the region's bottom to the surface height
        final Rect rc2 = rcView;
        int ww = owner.surfaceWidth;
        int hh = owner.surfaceHeight;
        // These are regex patterns, so each dot matches any character. For a 720x1280 region,
        // 360.0000 becomes 720.0 and 640.0000 becomes 1280.0.
        shaderStr = shaderStr.replaceAll("(?m)360.0000", String.valueOf(rc2.width()) + ".0");
        shaderStr = shaderStr.replaceAll("(?m)640.0000", String.valueOf(rc2.height()) + ".0");
        {
            // Gives the gap between the region's bottom edge and the surface height: surface
            // height 1920 and bottom 1600 give 320.0. Every 0.500 match is replaced, even inside a
            // longer number such as 10.5001.
            int replaceY = hh - rc2.bottom;
            shaderStr = shaderStr.replaceAll("(?m)0.500", String.valueOf(replaceY) + ".0");
        }

        // filters with textures load them first
        if (texUrls != null) {
            // FilterLoadTask runs on the GL thread and sets the shaders once the textures are loaded
            glView.queueEvent(new FilterLoadTask(this, texUrls, shaderStr));
        }
        else {
            // an RGB shader still needs the YUV shader
            if (shaderStr.contains("RGB_FRAGMENT_SHADER")) {
                // Same dispatch as FilterLoadTask.run, done at once because no textures need
                // loading. On the texture path the shaders change only after the queued task
                // finishes, while filterName and params below are set straight away.
                sink.setYuvShader(YUV_FRAGMENT_SHADER_STRING);
                sink.setRgbShader(shaderStr);
            }
            else {
                sink.setRgbShader(null);
                sink.setYuvShader(shaderStr);
            }
        }
        filterName = name;
        // Unrecognised names end as NONE, even when args loaded a custom shader, so params is null
        // for them.
        params = name.equals("NONE") ? null : args;
    }

    /**
     * Swaps in an empty array before deleting, so a second call returns at the length check. The
     * delete is a GL call and needs the GL context current on the calling thread.
     */
    public synchronized void releaseTextures() {
        if (textureIds.length == 0)
            return;
        int[] tmp = textureIds;
        textureIds = new int[0];
        GLES20.glDeleteTextures(tmp.length, tmp, 0);
    }
}
