#!/usr/bin/env bash
# Unpacks every AAR that maven-dependency-plugin copied to target/aars: its classes.jar into
# target/classes (androidx.test monitor's into target/test-classes, Robolectric needs it there) and
# its res/ and manifest into target/aar/<name>/, where build/resources.sh finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/aar"
for f in "$t"/aars/*.aar; do
    name=$(basename "$f" .aar)
    dir="$t/aar/$name"
    [ "$dir/.done" -nt "$f" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$f" -d "$dir"
    case "$name" in monitor-*) out="$t/test-classes" ;; *) out="$t/classes" ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
    touch "$dir/.done"
done
