#!/usr/bin/env bash
# Unzips classes.jar of each AAR in $1 into the class folder $2 (Maven puts no AAR on a class path).
set -e
mkdir -p "$2"
for aar in "$1"/*.aar; do
  [ -e "$aar" ] || continue
  tmp=$(mktemp -d)
  if unzip -q -o "$aar" classes.jar -d "$tmp" 2>/dev/null; then
    unzip -q -o "$tmp/classes.jar" -d "$2"
  fi
  rm -rf "$tmp"
done
