#!/usr/bin/env python3
"""Generates the view-binding classes from the layouts, the standard way: layout activity_home.xml
gives com.yq.recovery.wnhfw.databinding.ActivityHomeBinding with one public field per view that has
an id (rv_pics gives rvPics, typed by its tag), getRoot(), bind(View) and inflate(..)."""
import os, re, sys
import xml.etree.ElementTree as ET

PKG = 'com.yq.recovery.wnhfw'
ANDROID = '{http://schemas.android.com/apk/res/android}'
VIEW_PKG = {'View', 'ViewGroup', 'ViewStub', 'SurfaceView', 'TextureView'}


def camel(name, upper):
    parts = [p for p in re.split(r'_+', name) if p]
    s = ''.join(p[:1].upper() + p[1:] for p in parts)
    return s if upper else s[:1].lower() + s[1:]


def view_type(tag):
    if '.' in tag:
        return tag
    if tag in VIEW_PKG:
        return 'android.view.' + tag
    if tag == 'WebView':
        return 'android.webkit.WebView'
    if tag in ('include', 'merge', 'fragment', 'requestFocus'):
        return 'android.view.View'
    return 'android.widget.' + tag


def generate(layout, out_dir):
    name = os.path.splitext(os.path.basename(layout))[0]
    root = ET.parse(layout).getroot()
    cls = camel(name, True) + 'Binding'
    root_type = view_type(root.tag)
    fields = []
    for el in root.iter():
        vid = el.get(ANDROID + 'id', '')
        m = re.match(r'@\+?id/(\w+)$', vid)
        if m and m.group(1) not in [f[1] for f in fields]:
            fields.append((view_type(el.tag), m.group(1)))
    lines = [f'package {PKG}.databinding;', '',
             'import android.view.LayoutInflater;', 'import android.view.View;',
             'import android.view.ViewGroup;', f'import {PKG}.R;', '',
             '/** Generated from layout ' + name + '.xml by build/bindings.py. */',
             f'public final class {cls} {{', f'  private final {root_type} rootView;']
    lines += [f'  public final {t} {camel(i, False)};' for t, i in fields]
    lines += ['', f'  private {cls}(View rootView) {{', f'    this.rootView = ({root_type}) rootView;']
    lines += [f'    this.{camel(i, False)} = rootView.findViewById(R.id.{i});' for _, i in fields]
    lines += ['  }', '', f'  public {root_type} getRoot() {{', '    return rootView;', '  }', '',
              f'  public static {cls} inflate(LayoutInflater inflater) {{',
              '    return inflate(inflater, null, false);', '  }', '',
              f'  public static {cls} inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {{',
              f'    View root = inflater.inflate(R.layout.{name}, parent, false);',
              '    if (attachToParent) parent.addView(root);', '    return bind(root);', '  }', '',
              f'  public static {cls} bind(View rootView) {{', f'    return new {cls}(rootView);', '  }', '}', '']
    with open(os.path.join(out_dir, cls + '.java'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines))


def main(layout_dir, gen_dir):
    out_dir = os.path.join(gen_dir, *PKG.split('.'), 'databinding')
    os.makedirs(out_dir, exist_ok=True)
    for f in sorted(os.listdir(layout_dir)) if os.path.isdir(layout_dir) else []:
        if f.endswith('.xml'):
            generate(os.path.join(layout_dir, f), out_dir)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
