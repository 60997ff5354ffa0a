// RGB_FRAGMENT_SHADER
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;

void main() {
  vec3 c = texture2D(rgb_tex, interp_tc).rgb;
  if (mod(gl_FragCoord.y, 4.0) < 2.0) c *= 0.6;
  gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
