#!/usr/bin/env bash
# Packs src/main/res with aapt into target/resources.ap_, each resource pinned to its id in R.java
# (public.xml written from R.java and the resources that exist), and stops when aapt's R differs.
set -e
framework=$1
R=src/main/java/com/zalsatra/wash/R.java
res=src/main/res
gen=target/gen-res/values
bash build/unpack.sh target/aar target/classes
mkdir -p "$gen" target/gen-r

# type name value of an R.java
ids() {
  awk '/static final class/ {t=$5} { gsub(/ *= */, "=") } /public static final int [A-Za-z_0-9]+=[0-9]/ {
    sub(/.*int /, ""); sub(/;.*/, ""); split($0, a, "="); print t, a[1], a[2] }' "$1"
}
ids "$R" > target/r-ids.txt

# names of the resources that exist, as R.java spells them
{
  for d in "$res"/*/; do
    t=$(basename "$d"); t=${t%%-*}
    [ "$t" = values ] && continue
    for f in "$d"*; do n=$(basename "$f"); echo "$t ${n%%.*}"; done
  done
  cat "$res"/values*/*.xml | grep -o '<\(string\|color\|dimen\|style\|attr\|string-array\|array\) name="[^"]*"' |
    sed 's/<string-array/<array/; s/<\([a-z]*\) name="\([^"]*\)"/\1 \2/'
} | sort -u > target/r-exist.txt

{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk 'NR==FNR { have[$1 " " $2]=1; next }
    $1 == "id" { printf "  <item type=\"id\" name=\"%s\"/>\n  <public type=\"id\" name=\"%s\" id=\"%s\"/>\n", $2, $2, $3; next }
    { n=$2; if ($1 == "style") { for (k in have) { split(k, p, " "); m=p[2]; gsub(/\./, "_", m); if (p[1] == "style" && m == n) n=p[2] } }
      if (have[$1 " " n]) printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, n, $3 }' \
    target/r-exist.txt target/r-ids.txt
  echo '</resources>'
} > "$gen/public.xml"

aapt package -f -M src/main/AndroidManifest.xml -S target/gen-res -S "$res" --auto-add-overlay \
  -I "$framework" -F target/resources.ap_ -J target/gen-r

ids target/gen-r/R.java > target/r-aapt.txt
bad=$(awk 'NR==FNR { want[$1 " " $2]=$3; next } ($1 " " $2) in want && want[$1 " " $2] != $3 { print }' \
  target/r-ids.txt target/r-aapt.txt)
if [ -n "$bad" ]; then echo "aapt gave ids that differ from R.java:"; echo "$bad"; exit 1; fi
