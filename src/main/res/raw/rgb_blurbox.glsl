// RGB_FRAGMENT_SHADER
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;

void main() {
  vec2 size = vec2(360.0000, 640.0000);
  vec3 c = vec3(0.0);
  for (int i = -2; i <= 2; i++)
    for (int j = -2; j <= 2; j++)
      c += texture2D(rgb_tex, interp_tc + vec2(float(i), float(j)) * 2.0 / size).rgb;
  c /= 25.0;
  gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
