#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that target/aar holds (their classes into
# target/classes, androidx.test's into target/test-classes), then links the app's resources with
# theirs into target/resources.ap_ and writes the libraries' R classes.
set -euo pipefail
cd "$(dirname "$0")"
t=target
gen=$t/generated-sources/aapt
rm -rf $t/aar-x "$gen"
mkdir -p $t/aar-x $t/classes $t/test-classes "$gen"
res=() packages=()
for aar in $t/aar/*.aar; do
    x=$t/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$x"
    case $(basename "$aar") in
        androidx.test.*) unzip -q -o "$x/classes.jar" -d $t/test-classes; continue ;;
        *) unzip -q -o "$x/classes.jar" -d $t/classes ;;
    esac
    if [ -d "$x/res" ]; then
        find "$x/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$x/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J "$gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/resources.ap_
# The app's own R.java is committed with its ids.
rm "$gen/com/brilelor/micmute/R.java"
