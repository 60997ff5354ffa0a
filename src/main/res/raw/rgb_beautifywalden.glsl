// RGB_FRAGMENT_SHADER
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;
uniform sampler2D tex1;
uniform sampler2D tex2;

void main() {
  vec2 px = 1.5 / vec2(360.0000, 640.0000);
  vec3 c = (texture2D(rgb_tex, interp_tc).rgb * 4.0 + texture2D(rgb_tex, interp_tc + vec2(px.x, 0.0)).rgb
      + texture2D(rgb_tex, interp_tc - vec2(px.x, 0.0)).rgb + texture2D(rgb_tex, interp_tc + vec2(0.0, px.y)).rgb
      + texture2D(rgb_tex, interp_tc - vec2(0.0, px.y)).rgb) / 8.0;
  c = pow(c, vec3(0.9));
  c *= vec3(1.05, 1.05, 0.9);
  c = mix(c, c * texture2D(tex1, interp_tc).rgb, 0.15);
  c = mix(c, c * texture2D(tex2, interp_tc).rgb, 0.1);
  gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
