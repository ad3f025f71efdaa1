#!/usr/bin/env python3
"""Writes the kotlinx.android.synthetic accessors that the Kotlin Android Extensions plugin made:
for each layout, package kotlinx.android.synthetic.main.<layout> with an Activity.<id> property per
view id, typed by the view's tag and found through findViewById. Included layouts count, with the
include's id on the included root.

Usage: synthetic.py <res dir> <output dir>
"""
import os
import sys
import xml.etree.ElementTree as ET

ANDROID = '{http://schemas.android.com/apk/res/android}'
VIEW_PACKAGE = {'View': 'android.view', 'ViewStub': 'android.view', 'SurfaceView': 'android.view',
                'TextureView': 'android.view', 'WebView': 'android.webkit'}


def view_ids(layouts, name, root_id=None):
    """(id, class) pairs of a layout, in document order."""
    found = []

    def walk(element, is_root):
        tag = element.tag
        view_id = element.get(ANDROID + 'id')
        if is_root and root_id:
            view_id = root_id
        if tag == 'include':
            included = element.get('layout', '').split('/')[-1]
            found.extend(view_ids(layouts, included, view_id))
            return
        if view_id and tag not in ('merge', 'fragment', 'requestFocus'):
            cls = tag if '.' in tag else VIEW_PACKAGE.get(tag, 'android.widget') + '.' + tag
            found.append((view_id.split('/')[-1], cls))
        for child in element:
            walk(child, False)

    walk(ET.parse(layouts[name]).getroot(), True)
    return found


def main(res, out):
    layout_dir = os.path.join(res, 'layout')
    layouts = {f[:-4]: os.path.join(layout_dir, f) for f in os.listdir(layout_dir) if f.endswith('.xml')}
    for name in sorted(layouts):
        lines = ['package kotlinx.android.synthetic.main.' + name, '', 'import com.eldarel.videostreaming.R', '']
        seen = set()
        for view_id, cls in view_ids(layouts, name):
            if view_id not in seen:
                seen.add(view_id)
                lines.append('val android.app.Activity.%s: %s get() = findViewById<%s>(R.id.%s)'
                             % (view_id, cls, cls, view_id))
        package_dir = os.path.join(out, 'kotlinx', 'android', 'synthetic', 'main', name)
        os.makedirs(package_dir, exist_ok=True)
        with open(os.path.join(package_dir, 'Views.kt'), 'w') as f:
            f.write('\n'.join(lines) + '\n')


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
