// RGB_FRAGMENT_SHADER
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;
uniform sampler2D tex1;
uniform sampler2D tex2;

void main() {
  vec3 c = texture2D(rgb_tex, interp_tc).rgb;
  c = mix(c, vec3(dot(c, vec3(0.393, 0.769, 0.189)), dot(c, vec3(0.349, 0.686, 0.168)), dot(c, vec3(0.272, 0.534, 0.131))), 0.7);
  c = mix(c, c * texture2D(tex1, interp_tc).rgb, 0.15);
  c += (texture2D(tex2, interp_tc * 3.0).rgb - 0.5) * 0.08;
  gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
